package com.zaltatro.common.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The index-th section header of an ELF64 file (64 bytes each, from e_shoff). */
public class Elf64Section extends ElfFile.ElfSection {

    public Elf64Section(ElfReader reader, ElfFile.ElfHeader header, int index) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        long base = header.shoff + (long) index * header.shentsize;
        name = reader.readInt(buffer, base);
        type = reader.readInt(buffer, base + 4);
        offset = reader.readLong(buffer, base + 24);
        size = reader.readLong(buffer, base + 32);
        info = reader.readInt(buffer, base + 44);
    }
}
