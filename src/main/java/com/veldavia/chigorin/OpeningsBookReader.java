/*
 * Loads the opening book asset into memory once and answers lookups by scanning its fixed-size
 * records from the start. findMoves compares each record's 8-byte key with the given position key
 * and turns every match into an OpeningsBookMove, in file order. An empty list therefore means the
 * position is not in the book.
 */
package com.veldavia.chigorin;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class OpeningsBookReader {
    private final byte[] INIT_POSITION = new byte[] {70, 59, -106, 24, 22, -111, -4, -100};
    private AssetManager assetManager;
    private static final String FILE_NAME = "openings_book.bin";

    byte[] buffer;

    /**
     * Any exception while opening or reading leaves buffer null, with nothing reported.
     */
    public OpeningsBookReader(AssetManager _assetManager) {
        try {
            assetManager = _assetManager;

            InputStream in = assetManager.open(FILE_NAME);

            // The asset is read to its end, since available() and a single read may give less.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            buffer = out.toByteArray();
            in.close();
        } catch (Exception e) {
        }
    }

    public List<OpeningsBookMove> findMoves(byte[] position) {
        // Records are fixed at 16 bytes: key in bytes 0-7, move in 8-9, weight in 10-11; bytes
        // 12-15 are not read.
        int entrySize = 16;

        List<OpeningsBookMove> moves = new LinkedList<OpeningsBookMove>();

        boolean notFound = false;

        int posCount = 0;

        while (posCount < buffer.length) {
            notFound = false;
            for (int i = 0; i < 8; i++) {
                if (position[i] != buffer[posCount + i]) {
                    notFound = true;
                    break;
                }
            }
            if (! notFound) {
                int move = 0;

                move = buffer[posCount + 8];
                move <<= 8;
                // Big-endian, high byte first, with the low byte masked to 0..255; bytes 0x01 and
                // 0x2C give 256 + 44 = 300.
                move = move + (buffer[posCount + 9] & 0xff);

                int weight = 0;

                weight = buffer[posCount + 10];
                weight <<= 8;
                weight = weight + (buffer[posCount + 11] & 0xff);

                OpeningsBookMove bookMove = new OpeningsBookMove();
                bookMove.move = move;
                bookMove.weight = weight;

                moves.add(bookMove);
            }
            posCount = posCount + entrySize;
        }

        return moves;
    }
}
