/*
 * Works out how many BLOCK_SIZE pieces a file splits into, rounding up.
 */
package com.dorlaria.file;

import java.io.File;

/**
 * 文件分块：按 BLOCK_SIZE 计算块数
 */
public class BlockReader {

    public static final int BLOCK_SIZE = 512 * 1024;

    /**
     * 块数，空文件为 0
     */
    public static int getBlockCount(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // Ceiling division: 1 byte gives 1 block, 524288 bytes give 1, and 524289 bytes give 2. A
        // missing file gives 0.
        return (int) ((file.length() + BLOCK_SIZE - 1) / BLOCK_SIZE);
    }
}
