/*
 * Caches string values by key in a bounded in-memory map backed by one file per key under
 * cacheDir. Readers and writers hold the shared directory read lock plus a per-key striped lock,
 * while eviction takes the directory write lock so no file access overlaps its scan. A running
 * byte total, seeded by scanning the directory at construction, decides when put must evict;
 * eviction deletes .cache files ordered by recorded access time, falling back to file modification
 * time.
 */
package com.zaltatro.common.network.swr;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 线程安全的缓存管理器
 * 支持并发读写,内置内存缓存和磁盘缓存
 * 磁盘空间不足时按访问时间淘汰旧文件
 */
public class ThreadSafeCacheManager {
    
    // 基础配置
    private final File cacheDir;
    /**
     * Cap on memoryCache; when reached, putMemory removes whichever key the map enumerates first,
     * not the least recently used one.
     */
    private final int maxMemoryEntries;
    private final ConcurrentHashMap<String, String> memoryCache;
    
    // 缓存统计
    private final AtomicLong totalSize;
    /**
     * Limit in bytes; for example maxSizeMB 50 gives 50 * 1024 * 1024 = 52,428,800.
     */
    private final long maxSize;
    /**
     * Hit counters are only incremented in the code shown.
     */
    private final AtomicLong memoryHits = new AtomicLong(0);
    private final AtomicLong diskHits = new AtomicLong(0);
    
    // LRU 访问记录
    private final ConcurrentHashMap<String, Long> accessTimes;
    
    // 分段锁
    private final ReadWriteLock[] stripeLocks = new ReadWriteLock[256];
    /**
     * Taken as a read lock by get, put and the startup scan; evict runs under its write lock.
     */
    private final ReadWriteLock directoryLock = new ReentrantReadWriteLock();
    
    // 淘汰控制
    private volatile boolean evicting = false;
    /**
     * Snapshot of one cache file taken during eviction, so sorting uses a stable access time and
     * size.
     */
    private static class CacheFileInfo {
        final File file;
        final String key;
        final long lastAccess;
        final long size;
        
        CacheFileInfo(File file, String key, long lastAccess, long size) {
            this.file = file;
            this.key = key;
            this.lastAccess = lastAccess;
            this.size = size;
        }
    }
    
    public ThreadSafeCacheManager(File cacheDir, int maxMemoryEntries, long maxSizeMB) {
        this.cacheDir = cacheDir;
        this.maxMemoryEntries = maxMemoryEntries;
        this.maxSize = maxSizeMB * 1024L * 1024L;
        this.memoryCache = new ConcurrentHashMap<String, String>();
        this.totalSize = new AtomicLong(0);
        this.accessTimes = new ConcurrentHashMap<String, Long>();
        // 初始化分段锁
        for (int i = 0; i < stripeLocks.length; i++) {
            stripeLocks[i] = new ReentrantReadWriteLock();
        }
        // 确保缓存目录存在
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // 初始化总大小计算
        loadCurrentSize();
    }
    
    /**
     * 获取锁片段
     */
    private ReadWriteLock getStripeLock(String key) {
        // The remainder lies in -255..255 before Math.abs, giving 0..255; for example hashCode
        // -300 gives -300 % 256 = -44, so stripe 44.
        int index = Math.abs(key.hashCode() % stripeLocks.length);
        return stripeLocks[index];
    }
    
    /**
     * 加载当前缓存大小
     */
    private void loadCurrentSize() {
        directoryLock.readLock().lock();
        try {
            // Counts every file under cacheDir, including files that are not .cache files and so
            // are never evicted.
            long size = calculateDirSize(cacheDir);
            totalSize.set(size);
            if (DebugLog.isDebug) {
                DebugLog.debug("ThreadSafeCacheManager", "初始缓存大小: " + size/1024/1024 + "MB");
            }
        } finally {
            directoryLock.readLock().unlock();
        }
    }
    
    /**
     * 递归计算目录大小
     */
    private long calculateDirSize(File dir) {
        // A missing or non-directory path counts as 0 bytes, and an unreadable listing is skipped.
        if (!dir.exists() || !dir.isDirectory()) {
            return 0;
        }
        
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += calculateDirSize(file);
                } else {
                    size += file.length();
                }
            }
        }
        
        return size;
    }
    
    /**
     * 获取缓存数据
     */
    public String get(String key) {
        // Null or empty keys return null without touching the disk.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        
        long startTime = System.currentTimeMillis();
        
        try {
            // 1. 快速内存命中检查
            String memoryValue = memoryCache.get(key);
            if (memoryValue != null) {
                memoryHits.incrementAndGet();
                markAccessed(key);
                
                if (DebugLog.isDebug) {
                    DebugLog.debug("ThreadSafeCacheManager", 
                        "内存缓存命中: " + key + ", 耗时: " + (System.currentTimeMillis() - startTime) + "ms");
                }
                return memoryValue;
            }
            
            // 2. 磁盘读取
            ReadWriteLock stripeLock = getStripeLock(key);
            // Locks are taken in the same order as put, directory then stripe, and released in
            // reverse.
            directoryLock.readLock().lock();
            stripeLock.readLock().lock();
            try {
                String diskValue = readFromDisk(key);
                if (diskValue != null) {
                    diskHits.incrementAndGet();
                    markAccessed(key);
                    
                    // 3. 更新内存缓存
                    putMemory(key, diskValue);
                    
                    if (DebugLog.isDebug) {
                        DebugLog.debug("ThreadSafeCacheManager", 
                            "磁盘缓存命中: " + key + ", 耗时: " + (System.currentTimeMillis() - startTime) + "ms");
                    }
                    return diskValue;
                }
            } finally {
                stripeLock.readLock().unlock();
                directoryLock.readLock().unlock();
            }
            
            return null;
            
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error("ThreadSafeCacheManager", e, "缓存读取失败: " + key);
            }
            return null;
        }
    }
    
    /**
     * 标记访问时间
     */
    private void markAccessed(String key) {
        accessTimes.put(key, System.currentTimeMillis());
    }
    
    /**
     * 从磁盘读取
     */
    private String readFromDisk(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        
        try {
            // readLine drops line terminators, so a value written with line breaks is read back
            // with them removed.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                StringBuilder sb = new StringBuilder((int)file.length());
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            if (DebugLog.isDebug) {
                DebugLog.error("ThreadSafeCacheManager", e, "文件读取失败: " + file.getPath());
            }
            return null;
        }
    }
    
    /**
     * 更新内存缓存
     */
    private void putMemory(String key, String value) {
        // The size check and the insert are separate steps.
        if (memoryCache.size() >= maxMemoryEntries) {
            Enumeration<String> keys = memoryCache.keys();
            if (keys.hasMoreElements()) {
                String firstKey = keys.nextElement();
                memoryCache.remove(firstKey);
            }
        }
        memoryCache.put(key, value);
    }
    
    /**
     * 写入缓存
     */
    public void put(String key, String value) {
        // Null or empty keys or values are ignored, so an empty string can never be stored.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        
        ReadWriteLock stripeLock = getStripeLock(key);
        directoryLock.readLock().lock();
        try {
            stripeLock.writeLock().lock();
            try {
                File file = getFile(key);
                long oldSize = file.exists() ? file.length() : 0;
                // sizeDiff can be negative; overwriting a 1,000-byte file with 1,500 bytes adds
                // 500 to the total.
                long newSize = value.getBytes("UTF-8").length;
                long sizeDiff = newSize - oldSize;
                
                // 检查空间
                if (totalSize.get() + sizeDiff > maxSize) {
                    // 需要清理空间
                    stripeLock.writeLock().unlock();
                    directoryLock.readLock().unlock();
                    
                    ensureSpace(sizeDiff);
                    
                    directoryLock.readLock().lock();
                    stripeLock.writeLock().lock();
                }
                
                // 写入文件
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                
                BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                try {
                    writer.write(value);
                } finally {
                    writer.close();
                }
                
                // 更新统计
                totalSize.addAndGet(sizeDiff);
                markAccessed(key);
                putMemory(key, value);
                
                if (DebugLog.isDebug) {
                    DebugLog.debug("ThreadSafeCacheManager", 
                        "缓存写入成功: " + key + ", 大小: " + newSize/1024 + "KB");
                }
                
            } finally {
                stripeLock.writeLock().unlock();
            }
        } catch (IOException e) {
            if (DebugLog.isDebug) {
                DebugLog.error("ThreadSafeCacheManager", e, "缓存写入失败: " + key);
            }
        } finally {
            directoryLock.readLock().unlock();
        }
    }
    
    /**
     * 确保空间充足
     */
    private void ensureSpace(long needed) {
        // The write lock waits until no get or put holds the directory read lock, then blocks them
        // during eviction.
        directoryLock.writeLock().lock();
        try {
            if (evicting) {
                return;
            }
            evicting = true;
            try {
                evict(needed);
            } finally {
                evicting = false;
            }
        } finally {
            directoryLock.writeLock().unlock();
        }
    }
    
    /**
     * 执行LRU淘汰
     */
    private void evict(long needed) {
        // Deletes oldest files until at least target bytes are freed or the list runs out.
        long start = System.currentTimeMillis();
        
        // 1. 获取文件列表
        List<CacheFileInfo> files = listCacheFiles();
        if (files.isEmpty()) {
            return;
        }
        
        // 2. 按最后访问时间排序
        Collections.sort(files, new Comparator<CacheFileInfo>() {
            public int compare(CacheFileInfo o1, CacheFileInfo o2) {
                if (o1.lastAccess < o2.lastAccess) return -1;
                if (o1.lastAccess > o2.lastAccess) return 1;
                return 0;
            }
        });
        
        // 3. 淘汰旧文件
        long freed = 0;
        int deleted = 0;
        // 淘汰10%或保证有足够空间
        long target = Math.max(needed, maxSize / 10); 
        
        for (CacheFileInfo info : files) {
            if (freed >= target) {
                break;
            }
            
            // A failed delete frees nothing and is not counted, and the loop moves on to the next
            // file.
            if (deleteFile(info.file)) {
                freed += info.size;
                deleted++;
                totalSize.addAndGet(-info.size);
                accessTimes.remove(info.key);
                memoryCache.remove(info.key);
            }
        }
        
        if (DebugLog.isDebug) {
            DebugLog.debug("ThreadSafeCacheManager", 
                "缓存清理完成: 删除" + deleted + "个文件, 释放" + freed/1024/1024 + "MB空间, 耗时" + (System.currentTimeMillis()-start) + "ms");
        }
    }
    
    /**
     * 列出缓存文件
     */
    private List<CacheFileInfo> listCacheFiles() {
        List<CacheFileInfo> files = new ArrayList<CacheFileInfo>();
        collectCacheFiles(cacheDir, files);
        return files;
    }
    
    /**
     * 递归收集缓存文件
     */
    private void collectCacheFiles(File dir, List<CacheFileInfo> files) {
        // Only files ending in .cache become eviction candidates.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        
        File[] list = dir.listFiles();
        if (list == null) {
            return;
        }
        
        for (File file : list) {
            if (file.isDirectory()) {
                collectCacheFiles(file, files);
            } else if (file.isFile() && file.getName().endsWith(".cache")) {
                String key = fileToKey(file);
                Long lastAccess = accessTimes.get(key);
                // Uses the access time recorded under the name-derived key when present, otherwise
                // the file's last modification time.
                long access = lastAccess != null ? lastAccess : file.lastModified();
                files.add(new CacheFileInfo(file, key, access, file.length()));
            }
        }
    }
    
    /**
     * 删除文件
     */
    private boolean deleteFile(File file) {
        try {
            // Returns false when File.delete reports failure or throws, for example a
            // SecurityException.
            return file.delete();
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.error("ThreadSafeCacheManager", e, "删除文件失败: " + file.getPath());
            }
            return false;
        }
    }
    
    /**
     * 文件名去掉.cache后缀
     */
    private String fileToKey(File file) {
        String name = file.getName();
        if (name.endsWith(".cache")) {
            // Strips the six-character ".cache" suffix: "12345.cache" becomes "12345".
            return name.substring(0, name.length() - 6);
        }
        return name;
    }
    
    /**
     * 获取文件路径
     */
    private File getFile(String key) {
        // 使用哈希分散目录
        int hash = key.hashCode();
        // Spreads files over up to 100 subdirectories; hashCode -1234 gives directory "34" and
        // file "1234.cache".
        String dir1 = String.valueOf(Math.abs(hash % 100));
        String dir2 = String.valueOf(Math.abs(hash));
        return new File(new File(cacheDir, dir1), dir2 + ".cache");
    }
}
