/*
 * Reads the map's tag index into parallel arrays of type, id, file offset and size, then finds the
 * last "scnr" tag and reads from it the count and file offset of its structure-bsp entry list. It
 * must be built after MapHeader, because it uses that header's indexOffset, secondaryMagic and
 * file-table fields. Display reads sbspcount to fill its chunk list, and Extract and Inject start
 * from sbspoffsetstart.
 */
package tools;

import java.io.IOException;

public class Data{
	long[] tagOffset;
	long[] tagSize;
	long[] tagID;
	String[] tagType;
	String[] tagFileName;
	MapHeader mapHeader;
	ReadWriter readWriter;
	long realTagOffset;
	int realTagCount;
	boolean mapscrewedup = false;
	/**
	 * Used as-is when no "scnr" tag exists, so the offsets below are then read from tag 3's entry.
	 */
	int scnrtaginexinarray = 3;
	int sbspcount;
	long sbspoffsetstart;
	
	public Data(ReadWriter reader, MapHeader mH) throws IOException{
		mapHeader = mH;
		readWriter = reader;
		// Tag entries start after a 32-byte index header plus 12 bytes for each unit of the count
		// stored at indexOffset+4; for example a count of 5 puts them at indexOffset+92.
		realTagOffset = mapHeader.indexOffset + 32 + readWriter.getLong(mapHeader.indexOffset + 4)*12;
		realTagCount = (int)readWriter.getLong(mapHeader.indexOffset + 24);
		tagType = new String[realTagCount];	
		tagID = new long[realTagCount];	
		tagOffset = new long[realTagCount];	
		tagSize = new long[realTagCount];
		tagFileName = new String[realTagCount];	
	
		// Each entry is 16 bytes: a 4-byte type string read swapped, then id, address and size.
		readWriter.buffer(realTagOffset,realTagCount*16);
		for(int i = 0; i< realTagCount; i++){
			tagType[i] = readWriter.getSwapBuffedString(4);	
			tagID[i] = readWriter.getBuffedLong();
			// Subtracting secondaryMagic turns the stored address into a file offset.
			tagOffset[i] = readWriter.getBuffedLong() -mapHeader.secondaryMagic;
			tagSize[i] = readWriter.getBuffedLong();
			}
	
			readWriter.clearBuffer(false);
		
		readWriter.buffer(mapHeader.fileTableOffset,mapHeader.fileTableSize);
		for(int i = 0; i<realTagCount; i++)
			readWriter.getBuffedString();
		
		readWriter.clearBuffer(false);
	 int scnrtagcount = 0;
	 for(int i = 0; i<realTagCount;i++)
		if(tagType[i].equals("scnr"))
			scnrtagcount++;
	// The flag is set but the loop below still runs, keeping the index of the last "scnr" tag.
	if(scnrtagcount>1){
		mapscrewedup = true;
		}
		for(int i = 0; i<realTagCount;i++)
			if(tagType[i].equals("scnr"))
				scnrtaginexinarray = i;
		// The scnr tag holds the bsp entry count at +528 and that list's address at +532, which is
		// converted to a file offset the same way.
		sbspcount = (int)readWriter.getLong(tagOffset[scnrtaginexinarray] + 528);	
		sbspoffsetstart = readWriter.getLong(tagOffset[scnrtaginexinarray] +532) - mapHeader.secondaryMagic;
		
		}	
	
	
	
	
	
}
