/*
 * Unpacks a ZIP stream entry by entry into a target directory and reports start, progress,
 * completion, error or cancellation to an optional listener. extractZip first prepares the
 * directory. It then skips names containing "../" and any path whose canonical form falls outside
 * the target. It creates directory entries and streams each file through a 32 KB buffer, replacing
 * any existing file. extractZipFile opens a file path and delegates to extractZip.
 */
package com.zaltatro.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP文件解压工具类
 * 用于从InputStream解压ZIP文件到指定目录
 * 支持解压进度回调和取消操作
 */
public class ZipExtractor {

	/**
	 * Checked before each entry and before each buffer read.
	 */
	private boolean cancelled = false;

	/**
	 * 判断文件规范化后的路径是否位于目标目录之内
	 * @param baseDir 目标目录的规范路径
	 * @param file 要检查的文件
	 */
	private boolean isInsideDir(String baseDir, File file) throws IOException {
		String path = file.getCanonicalPath();
		// The appended separator stops a sibling such as "/data/out2" from matching the base
		// "/data/out".
		String prefix = baseDir.endsWith(File.separator) ? baseDir : baseDir + File.separator;
		return path.equals(baseDir) || path.startsWith(prefix);
	}

	/**
	 * 为文件设置权限
	 * @param file 要设置权限的文件
	 */
	private void setFilePermissions(File file) {
		try {
			String permissions = "chmod 660 " + file.getAbsolutePath();
			Runtime.getRuntime().exec(permissions);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解压ZIP文件到指定目录
	 * 
	 * @param inputStream ZIP文件的输入流
	 * @param targetPath 目标解压路径
	 * @param listener 解压进度监听器
	 * @return 解压是否成功
	 */
	public boolean extractZip(InputStream inputStream, String targetPath, ExtractListener listener) {
		// onStart fires before any checks, so a later error still follows a start event.
		if (listener != null) {
			listener.onStart();
		}

		// 确保目标路径以 "/" 结尾
		if (!targetPath.endsWith("/")) {
			// Entry names are appended directly, so without the slash "out" + "a.txt" would become
			// "outa.txt".
			targetPath += "/";
		}

		// 定义输出流和输入流
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		ZipInputStream zis = null;
		boolean finished = false;

		try {
			// 目标路径存在但不是目录时先将其删除
			FileHelper2 targetDir = new FileHelper2(targetPath);
			if (targetDir.exists() && !targetDir.isDirectory()) {
				// A plain file at the target path is removed so that mkdirs can create the
				// directory.
				FileUtils.deleteFile(targetDir, 3);
			}
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			// Resolved once, after the directory exists, so every entry is compared against the
			// same real path with symlinks resolved.
			String canonicalTarget = targetDir.getCanonicalPath();

			// 初始化ZIP输入流
			zis = new ZipInputStream(new BufferedInputStream(inputStream));

			// 解压缩每个条目
			ZipEntry entry;
			byte[] buffer = new byte[32 * 1024];
			// Read before any entry is decoded. A plain InputStream may report 0 here; progress
			// then stays at -1, so no callback fires until the final 100.
			int availableLength = inputStream.available();  // 可读取的字节数，用于计算进度
			int total = 0;
			int lastProgress = -1;

			while ((entry = zis.getNextEntry()) != null) {
				if (cancelled) {
					// 如果取消了解压过程，停止操作
					if (listener != null) {
						listener.onCancel();
					}
					return false;
				}

				String fileName = entry.getName();

				// 检查文件名是否包含目录跳转的情况
				if (fileName.contains("../")) {
					continue;
				}

				// 如果是目录，则创建对应的目录
				if (entry.isDirectory()) {
					String dirName = targetPath + fileName;
					File dir = new FileHelper2(dirName);
					if (!isInsideDir(canonicalTarget, dir)) {
						continue;
					}

					// An existing directory is kept. A file with the same path is deleted so the
					// directory can be created.
					if (dir.exists() && dir.isDirectory()) {
						continue;
					} else if (dir.exists() && dir.isFile()) {
						FileUtils.deleteFile(dir, 3);
					}

					dir.mkdirs();
					continue;
				}

				// 处理文件
				String fullPath = targetPath + fileName;
				File newFile = new FileHelper2(fullPath);
				if (!isInsideDir(canonicalTarget, newFile)) {
					continue;
				}

				// 创建目录结构
				if (!newFile.getParentFile().exists()) {
					newFile.getParentFile().mkdirs();
				}

				if (!newFile.exists()) {
					newFile.createNewFile();
				} else {
					// An existing file is deleted, and the FileOutputStream below creates it
					// again.
					FileUtils.deleteFile(newFile);
				}

				// 写入数据到文件
				fos = new FileOutputStream(newFile, false);
				bos = new BufferedOutputStream(fos);

				int count;
				// Because cancelled is tested before each read, a cancel stops copying this entry
				// partway. onCancel is reported at the next entry.
				while (!cancelled && (count = zis.read(buffer)) > 0) {
					total += count;
					// Progress is the share of the compressed stream consumed so far. For example,
					// 50000 of an availableLength of 200000 consumed gives 25.
					int progress = availableLength > 0
							? (int) (((availableLength - inputStream.available()) / (float) availableLength) * 100)
							: lastProgress;

					// The listener hears only changed values, so repeated percentages are not sent
					// twice.
					if (lastProgress != progress && listener != null) {
						lastProgress = progress;
						listener.onProgress(progress);
					}

					bos.write(buffer, 0, count);
				}

				bos.flush();
				fos.close();
				bos.close();

				// 设置特殊文件的权限
				if (fileName.contains("resource.db")) {
					// Files whose name contains "resource.db" get mode 660 after their streams are
					// closed.
					setFilePermissions(newFile);
				}
			}

			finished = true;

		} catch (Exception e) {
			// Any exception, from path checks or I/O, reaches onError, and extractZip returns
			// false.
			if (listener != null) {
				listener.onError(e);
			}
		} finally {
			// 完成进度并关闭所有流
			if (listener != null) {
				// Runs on every exit, including the early cancel return, so a listener sees 100
				// even after onCancel or onError.
				listener.onProgress(100);
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 忽略关闭流时的异常
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					// 忽略关闭流时的异常
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					// 忽略关闭流时的异常
				}
			}
		}

		// onComplete fires only after the loop has consumed every entry.
		if (finished) {
			if (listener != null) {
				listener.onComplete();
			}
			return true;
		}

		return false;
	}

	/**
	 * 接口类定义了解压过程中的回调方法
	 */
	public interface ExtractListener {
		void onStart();  // 解压开始时调用
		void onProgress(int progress);  // 更新解压进度
		void onComplete();  // 解压完成时调用
		void onError(Exception e);  // 发生错误时调用
		void onCancel();  // 解压被取消时调用
	}

	/**
	 * 从文件路径解压ZIP文件
	 * 
	 * @param zipFilePath ZIP文件的路径
	 * @param targetPath 目标解压路径
	 * @param listener 解压进度监听器
	 * @return 解压是否成功
	 */
	public boolean extractZipFile(String zipFilePath, String targetPath, ExtractListener listener) {
		try {
			FileInputStream inputStream = new FileInputStream(zipFilePath);
			return extractZip(inputStream, targetPath, listener);
		} catch (FileNotFoundException e) {
			// 文件未找到时通知监听器
			if (listener != null) {
				// Only a missing file is reported here. Extraction errors are reported by
				// extractZip itself.
				listener.onError(e);
			}
		}

		return false;
	}
}
