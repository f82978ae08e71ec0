package com.zaltatro.common.relinker.elf;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The string table of an ELF64 file: size bytes from offset. */
public class Elf64StringTable extends ElfFile.ElfTable {

    public Elf64StringTable(ElfReader reader, ElfFile.ElfHeader header, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size);
        reader.readBytes(buffer, offset, size);
        data = new byte[size];
        buffer.get(data);
    }
}
