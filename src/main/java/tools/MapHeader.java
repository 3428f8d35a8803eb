/*
 * Parses the first 2048 bytes of a map file into header fields, then derives two "magic" values
 * that turn stored addresses into file offsets. Fields are read one after another from the buffer.
 * The order of the getBuffed calls and skips therefore fixes each field's byte offset, and
 * inserting or reordering a read shifts every field after it. Data depends on indexOffset,
 * fileTableOffset, fileTableSize and secondaryMagic. The getters return stored fields.
 */
package tools;

import java.io.IOException;

public class MapHeader
{

    public String head;

    public long version;

    public long fileSize;

    private long zero;

    public long indexOffset;

    private long indexSize;

    public long metaSize;

    private long nonRawSize;

    private String mapOrigin;

    public String build;

    private int mapType;

    private String unknown;

    private long sizeOfStrangeFileStrings;

    private long offsetToStrangeFileStrings;

    private long unknown2;

    private long offsetToScriptReference128;

    public long scriptReferenceCount;

    public long sizeOfScriptReference;

    public long offsetToScriptReferenceIndex;

    public long offsetToScriptReferenceStrings;

    private String unknown3;

    public String mapName;

    private long zero2;

    private String scenarioPath;

    private long unknown4;

    public long fileCount;

    public long fileTableOffset;

    public long fileTableSize;

    public long filesIndex;

    public long signature;

    private String zero3;

    public String foot;
    
    public long primaryMagic;
    
    public long secondaryMagic;
    
    private String MapType;

    public MapHeader(ReadWriter map) throws IOException
    {
        // The whole header is buffered once; clearBuffer at the end releases it.
        map.buffer(0L, 2048L);
        head = map.getBuffedString(4);
        System.out.println("head = " + head);
        version = map.getBuffedLong();
        fileSize = map.getBuffedLong();
        zero = map.getBuffedLong();
        // With 4-byte longs, as Data's 16-byte tag entries show, this field lies at byte 16 and
        // indexSize at byte 20.
        indexOffset = map.getBuffedLong();
        indexSize = map.getBuffedLong();
        metaSize = map.getBuffedLong();
        nonRawSize = map.getBuffedLong();
        mapOrigin = map.getBuffedString(256);
        build = map.getBuffedString(32);
        mapType = (int)map.getBuffedLong();
        map.buffedSkip(16);
        sizeOfStrangeFileStrings = map.getBuffedLong();
        offsetToStrangeFileStrings = map.getBuffedLong();
        unknown2 = map.getBuffedLong();
        offsetToScriptReference128 = map.getBuffedLong();
        scriptReferenceCount = map.getBuffedLong();
        sizeOfScriptReference = map.getBuffedLong();
        offsetToScriptReferenceIndex = map.getBuffedLong();
        offsetToScriptReferenceStrings = map.getBuffedLong();
        map.buffedSkip(36);
        // Earlier reads and skips end at byte 408, so the 32-byte name occupies bytes 408 to 440.
        mapName = map.getBuffedString(32);
        zero2 = map.getBuffedLong();
        scenarioPath = map.getBuffedString(256);
        unknown4 = map.getBuffedLong();
        fileCount = map.getBuffedLong();
        fileTableOffset = map.getBuffedLong();
        fileTableSize = map.getBuffedLong();
        filesIndex = map.getBuffedLong();
        signature = map.getBuffedLong();
        // Signature ends at byte 724, so skipping 1320 puts foot at bytes 2044 to 2048, the last
        // four bytes of the buffer.
        map.buffedSkip(1320);
        foot = map.getBuffedString(4);
            // Types 0 to 4 get a name; any other value gets the invalid label.
            switch(mapType)
            {
                case 0:
                    MapType = "Single Player";
                    break;

                case 1:
                    MapType = "Multi-Player";
                    break;

                case 2:
                    MapType = "Main Menu";
                    break;

                case 3:
                    MapType = "Shared";
                    break;

                case 4:
                    MapType = "Single Player Shared";
                    break;

                default:
                    MapType = "Invaild (This map file is stuffed";
                    break;
            }
            //calculate primary magic
            primaryMagic = map.getLong(indexOffset) - (indexOffset + 32);
            String PrimaryMagic = Long.toHexString(primaryMagic);
            System.out.println("The Primary Magic is = 0x" + PrimaryMagic.toUpperCase());
            
            
            //Calculate Secondary Magic
            secondaryMagic =  map.getLong((map.getLong(indexOffset + 8) - primaryMagic) + 8) - (indexOffset + indexSize);
            String SecondaryMagic = Long.toHexString(secondaryMagic);
            System.out.println("The Secondary Magic = 0x" + SecondaryMagic.toUpperCase());
            
            
            //Print the Encryptomatic Signature
            String encrySign = Long.toHexString(signature);
            System.out.println("The Encryptomatic Signature = 0x" + encrySign.toUpperCase());
            
        map.clearBuffer(false);
    }

    String getInternalName()
    {
        return mapName;
    }

    String getBuildString() 
    {
        return build;
    }

    long getMapSize() 
    {
        return fileSize;
    }

    long getIndexOffset() 
    {
        return indexOffset;
    }

    long getNumberOfTags()
    {
        return fileCount;
    }

    long getEncryptionSignature() 
    {
        return signature;
    }

    long getOffsetToScriptRefernceStrings() 
    {
        return offsetToScriptReferenceStrings;
    }

    /**
     * Returns the same value as getIndexOffset.
     */
    long getTagTableIndexOffset()
    {
        return indexOffset;
    }

    long getFilesTableOffset() 
    {
        return fileTableOffset;
    }

    /**
     * Returns a constant 0 whatever the header holds.
     */
    long getMetaDataOffset() 
    {
        return 0L;
    }

    
    
    long getPrimaryMagic() 
    {
        return primaryMagic;
    }
    
    long getSecondaryMagic() 
    {
        return secondaryMagic;
    }

    

}
