/*
 * Wraps a file opened for reading and writing, reading and writing little-endian 32-bit values and
 * strings, and growing the file by moving its tail forward. Reads come in two kinds: direct ones
 * that seek the file handle each time, and buffered ones, where buffer() loads a range into memory
 * and the getBuffed methods walk it with bufLocation as a cursor. mapLocation keeps the file
 * offset that the buffer came from. close() and a failed open both leave readWrite null, so the
 * file-backed methods need a new ReadWriter after either.
 */
package tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

public class ReadWriter {

    private File file;
    public RandomAccessFile readWrite;
    public String path;
    private long fileSize;
    private long newSig;
    private byte[] buffer;
    public int bufLocation;
    public int mapLocation;

    /**
     * Mode "rw" creates the file if it is missing; path holds its parent directory. On IOException
     * the error goes to a dialog rather than the caller, and readWrite stays null.
     */
    public ReadWriter(File file) {
        try {
            this.file = file;
            path = file.getParent();
            this.readWrite = new RandomAccessFile(this.file, "rw");
            fileSize = readWrite.length();
        } catch (IOException ex) {
            this.readWrite = null;
            JOptionPane.showMessageDialog(null, "Had Trouble reading File", "ERROR", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    void close() throws IOException {
        this.readWrite.close();
        this.readWrite = null;
    }
      /**
       * Replaces any earlier buffer with len bytes from loc and resets the cursor to 0. Both
       * values are cast to int, so a buffered range must fit in an int.
       */
      void buffer(long loc, long len) throws IOException {
        buffer = null;
        buffer = new byte[(int) len];
        readWrite.seek(loc);
         readWrite.read(buffer, 0, (int) len);
        mapLocation = (int) loc;
        bufLocation = 0;
    }

    /**
     * The top byte is masked with a long constant so its sign bit does not spread, giving 0 to
     * 0xFFFFFFFF; bytes 01 02 03 04 give 0x04030201.
     */
    long getBuffedLong() {
        long result = (buffer[bufLocation + 3] << 24) & 0xFF000000L | (buffer[bufLocation + 2] << 16) & 0xFF0000 | (buffer[bufLocation + 1] << 8) & 0xFF00 | buffer[bufLocation] & 0xFF;
        bufLocation += 4;
        return result;
    }

    void buffedSkip(int length) {
        bufLocation += length;
    }
    
     /**
      * Independent of the buffer and cursor; it leaves the file pointer just past the bytes read.
      */
     byte[] getRawBytes(long loc, long size) throws IOException {
        readWrite.seek(loc);
               byte[] bytes=new byte[(int) size];
                readWrite.read(bytes, 0,(int) size);
     return bytes;
    }
     /**
      * Reads a fixed-width field: text stops at the first zero byte, but the cursor always moves
      * the full len. With len 8 over "AB" and six zeros, it returns "AB" and the cursor moves 8.
      */
     String getBuffedString(int len) {
        StringBuilder buf = new StringBuilder();
        int i;
        for (i = 0; i < len; ++i) {
            byte b = buffer[bufLocation + i];

            if (b == 0) {
                break;
            }

            buf.append((char) b);
        }

        bufLocation += len;
        return buf.toString();
    }
      /**
       * Reverses the text left after the zero cut, so "ABCD" becomes "DCBA"; the cursor moves by
       * len as in getBuffedString.
       */
      String getSwapBuffedString(int len) {
        String temp = getBuffedString(len);
        StringBuilder buf=new StringBuilder(len);
        for(int i=temp.length()-1;i>=0;i--){
        buf.append(temp.charAt(i));
        }
        return buf.toString();
    }

    /**
     * Reads a zero-terminated string of any length, leaving the cursor one past the terminator.
     */
    String getBuffedString() {
        StringBuilder buf = new StringBuilder();
        char ch;

        for (ch = (char) buffer[bufLocation++]; ch != 0; ch = (char) buffer[bufLocation++]) {
            buf.append(ch);
        }
        return buf.toString();
    }
    
    /**
     * Same decoding as getBuffedLong, but read from the file at pos; the file pointer ends at pos
     * + 4.
     */
    public long getLong(long pos) throws IOException {
           byte[] data = new byte[4];
        readWrite.seek(pos);
         readWrite.read(data, 0, 4);
         long result = (data[3] << 24) & 0xFF000000L | (data[2] << 16) & 0xFF0000 | (data[1] << 8) & 0xFF00 | data[0] & 0xFF;
        return result;
    }

    // XORs every little-endian 32-bit word from 0x800 onwards and stores the result at offset 720
    public long resigner() throws IOException {
        double timestart = System.nanoTime();
        long fileSize = readWrite.length();
        // The old value is read before the scan so it can be printed beside the new one.
        long currentsig = getLong(720);
        long newSig = 0;
        readWrite.seek(0x800);
        System.out.println("Start signing");
        int defaultchunksize = 20000000;

        int chunksize;
        // The step adds chunksize - 1 and then 1, so i advances by a whole chunk. Reads follow on
        // sequentially from the seek to 0x800. With 30,000,000 bytes after 0x800, the chunks are
        // 20,000,000 then 10,000,000.
        for (int i = 0x800; i < fileSize; i += chunksize - 1, i++) {
            if (fileSize - i > defaultchunksize) {
                chunksize = defaultchunksize;
            } else {
                chunksize = (int) fileSize - i;
            }

            byte[] buffer = new byte[chunksize];
            readWrite.read(buffer, 0, chunksize);

            for (int j = 0; j < chunksize; j += 4) {
                newSig ^= getLongSpecialBuffer(buffer, j);
            }

        }
        double timestop = System.nanoTime();
        System.out.println("finish signing");
        System.out.println("New Sig is = 0x" + Long.toHexString(newSig));
        System.out.println("Old Sig is = 0x" + Long.toHexString(currentsig));
        System.out.println("Time Taken = " + String.valueOf((timestop - timestart) / 1000000000));
        // Written in the same little-endian form that getLong(720) reads.
        replaceLong(newSig, 720);

        System.out.println("replaced long");
        return newSig;
    }

    /**
     * Same decoding on a caller-supplied array at index j; the cursor is not touched.
     */
    long getLongSpecialBuffer(byte[] data, int j) {
        long result = (data[j + 3] << 24) & 0xFF000000L | (data[j + 2] << 16) & 0xFF0000 | (data[j + 1] << 8) & 0xFF00 | data[j] & 0xFF;
        return result;
    }

    /**
     * Drops the loaded buffer, so buffered reads need a new buffer() call, then asks the JVM to
     * collect garbage.
     */
    void clearBuffer(boolean gc) {
        buffer = null;
        gc = true;
        if (gc != false) {
            System.gc();
        }
    }

    /**
     * Only the low 32 bits are written, least significant first: 0x11223344 is stored as 44 33 22
     * 11.
     */
    public void replaceLong(long value, long offset) throws IOException {
        readWrite.seek(offset);
        byte[] indata = new byte[4];
        indata[3] = (byte) ((value >> 24) & 0xFF);
        indata[2] = (byte) ((value >> 16) & 0xFF);
        indata[1] = (byte) ((value >> 8) & 0xFF);
        indata[0] = (byte) (value & 0xFF);

        //here starts writing the data to the file
        readWrite.write(indata, 0, 4);

        System.out.println("Replace value at location = " + offset);
    }

    /**
     * Grows the file by size and copies bytes from offset onward to offset + size. It works
     * backward from the end in chunks of up to 1,000,000, so the overlapping ranges never
     * overwrite unread data. With oldsize 2,500,000 and offset 0, the chunks are 1,000,000,
     * 1,000,000 and 500,000. Bytes in the opened gap keep their old contents.
     */
    public void addingspaceinfile(long offset, long size) throws IOException {
        long oldsize = readWrite.length();
        long amountneededtobemoved = oldsize - offset;
        long readlocation = readWrite.length();
        readWrite.setLength(readWrite.length() + size);
        long writelocation = readWrite.length();
        int defaultchunksize = 1000000;

        for (int i = 0; i < amountneededtobemoved; i++) {
            int thischunksize;
            if (amountneededtobemoved - i > defaultchunksize) {
                thischunksize = defaultchunksize;
            } else {
                thischunksize = (int) amountneededtobemoved - i;
            }

            byte[] tempdata = new byte[thischunksize];
            //gets the position before reading
            readlocation = readlocation - thischunksize;
            readWrite.seek(readlocation);
            //reads data into the byte array
            readWrite.read(tempdata, 0, thischunksize);

            //set the write location and write the temp array
            writelocation = writelocation - thischunksize;
            readWrite.seek(writelocation);
            readWrite.write(tempdata, 0, thischunksize);
            System.out.println("moving chunksize");
            i += thischunksize - 1;
        }
    }

    /**
     * Reads at an absolute buffer index, not at the cursor, yet still advances bufLocation by 4.
     */
    public long readUInt(long offset) {
        long result = (buffer[(int) offset + 3] << 24) & 0xFF000000L | (buffer[(int) offset + 2] << 16) & 0xFF0000
                | (buffer[(int) offset + 1] << 8) & 0xFF00 | buffer[(int) offset] & 0xFF;
        bufLocation += 4;
         return result;
    }

    /**
     * Reinterprets the same four bytes as IEEE 754 float bits; the cursor is not moved.
     */
    public float readFloat(long offset) {
        long result = (buffer[(int) offset + 3] << 24) & 0xFF000000L | (buffer[(int) offset + 2] << 16) & 0xFF0000
                | (buffer[(int) offset + 1] << 8) & 0xFF00 | buffer[(int) offset] & 0xFF;
             float floatvalue=Float.intBitsToFloat((int)result);
         return floatvalue;
    }

    /**
     * Same encoding as replaceLong, without the log line.
     */
    public void writeUInt(long offset, long value) throws IOException {
        readWrite.seek(offset);
        byte[] indata = new byte[4];
        indata[3] = (byte) ((value >> 24) & 0xFF);
        indata[2] = (byte) ((value >> 16) & 0xFF);
        indata[1] = (byte) ((value >> 8) & 0xFF);
        indata[0] = (byte) (value & 0xFF);

        //here starts writing the data to the file
        readWrite.write(indata, 0, 4);
    }

    /**
     * The int bits are sign-extended into a long, but writeUInt keeps only the low 32, so
     * readFloat gets back the exact bits.
     */
    public void writeFloat(long offset, float value) throws IOException {
        long longvalue=Float.floatToIntBits(value);
         writeUInt(offset,longvalue);
    }
    /**
     * Performs the same tail move with a fixed 1,000,000-byte block. Whole blocks are copied from
     * the end backward while they start at or after offset, then the remainder. With oldSize
     * 2,500,000 and offset 0, blocks start at 1,500,000 and 500,000, then 500,000 bytes are copied
     * from 0. Errors are printed, not thrown.
     */
    void shiftter(long offset, long size) {
        try {
            long extraSize = size;
            long oldSize = readWrite.length();
            long newSize = readWrite.length() + size;
            readWrite.setLength(newSize);
            long insertpoint = offset;
            int buffSize = 1000000;
            byte[] buffer = new byte[buffSize];

            long pos;
            for (pos = oldSize - buffSize; pos >= insertpoint; pos -= buffSize) {
                readWrite.seek(pos);
                readWrite.read(buffer, 0, buffSize);
                readWrite.seek(pos + extraSize);
                readWrite.write(buffer, 0, buffSize);
            }
            if (pos + buffSize > insertpoint) {
                int count = (int) ((int) pos + buffSize - insertpoint);
                readWrite.seek(insertpoint);
                readWrite.read(buffer, 0, count);
                readWrite.seek(insertpoint + extraSize);
                readWrite.write(buffer, 0, count);
            }

        } catch (Exception ex) {
            System.out.println("had trouble shifting contents");
        }

    }

    /**
     * Reads the whole tail into one array in a single pass, so the tail must fit in an int and in
     * memory. Errors are printed, not thrown.
     */
    void tempshiffer(long offset, long size) {
        try {
            long oldSize = readWrite.length();
            long newSize = readWrite.length() + size;
            readWrite.setLength(newSize);
            long shiftSize = oldSize - offset;
            byte[] temp = new byte[(int) shiftSize];
            readWrite.seek(offset);
            readWrite.read(temp, 0, (int) shiftSize);
            readWrite.seek(offset + size);
            readWrite.write(temp, 0, (int) shiftSize);
        } catch (Exception ex) {
            System.out.println("had trouble shifting contents");
        }

    }

}
