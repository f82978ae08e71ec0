/*
 * Reads the fixed fields of a 64-bit ELF file header through the shared reader, using the file's
 * byte order. It then acts as the factory for sections, segments and string tables, and each of
 * these gets the same reader and this header so it can find its own entry.
 */
package com.zaltatro.common.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Elf64Header extends ElfFile.ElfHeader {
    private final ElfReader reader;


    public Elf64Header(boolean bigEndian, ElfReader reader) throws IOException {
        this.bigEndian = bigEndian;
        this.reader = reader;
        // One 8-byte scratch buffer is reused for every field read. Its byte order must be set
        // before the first read, because every multi-byte value is decoded with it.
        ByteBuffer buffer2 = ByteBuffer.allocate(8);
        buffer2.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        // Offsets follow the ELF64 header layout: e_type at 16, program header table offset at 32,
        // section header table offset at 40, then entry sizes, counts and the section-name string
        // index from 54 to 62.
        type = reader.readShort(buffer2, 16);
        phoff = reader.readLong(buffer2, 32);
        shoff = reader.readLong(buffer2, 40);
        phentsize = reader.readShort(buffer2, 54);
        phnum = reader.readShort(buffer2, 56);
        shentsize = reader.readShort(buffer2, 58);
        shnum = reader.readShort(buffer2, 60);
        shstrndx = reader.readShort(buffer2, 62);
    }

    @Override
    public ElfFile.ElfSection getSection(int index) throws IOException {
        return new Elf64Section(reader, this, index);
    }

    @Override
    public ElfFile.ElfSegment getSegment(long offset) throws IOException {
        return new Elf64Segment(reader, this, offset);
    }

    @Override
    public ElfFile.ElfTable getStringTable(long offset, int size) throws IOException {
        return new Elf64StringTable(reader, this, offset, size);
    }
}
