package com.zaltatro.common.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The index-th program header of an ELF64 file (56 bytes each, from e_phoff). */
public class Elf64Segment extends ElfFile.ElfSegment {

    public Elf64Segment(ElfReader reader, ElfFile.ElfHeader header, long index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = header.phoff + index * header.phentsize;
        type = reader.readInt(buffer, base);
        offset = reader.readLong(buffer, base + 8);
        vaddr = reader.readLong(buffer, base + 16);
        memsz = reader.readLong(buffer, base + 40);
    }
}
