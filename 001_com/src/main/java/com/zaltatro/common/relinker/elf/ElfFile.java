package com.zaltatro.common.relinker.elf;

import java.io.IOException;

/**
 * The parts of an ELF file (a native library) as a header of its class (32 or 64 bit) reads
 * them: the file header, its section headers, its program headers (segments) and its string
 * tables.
 */
public class ElfFile {

    /** The file header's fields (e_type, e_phoff, e_shoff, ...) in the file's byte order. */
    public abstract static class ElfHeader {
        public boolean bigEndian;
        public int type;
        public long phoff;
        public long shoff;
        public int phentsize;
        public int phnum;
        public int shentsize;
        public int shnum;
        public int shstrndx;

        public abstract ElfSection getSection(int index) throws IOException;

        public abstract ElfSegment getSegment(long index) throws IOException;

        public abstract ElfTable getStringTable(long offset, int size) throws IOException;
    }

    /** A section header: sh_name, sh_type, sh_offset, sh_size and sh_info. */
    public abstract static class ElfSection {
        public long name;
        public long type;
        public long offset;
        public long size;
        public long info;
    }

    /** A program header: p_type, p_offset, p_vaddr and p_memsz. */
    public abstract static class ElfSegment {
        public long type;
        public long offset;
        public long vaddr;
        public long memsz;
    }

    /** A string table: its bytes, NUL-terminated strings one after another. */
    public abstract static class ElfTable {
        public byte[] data;
    }
}
