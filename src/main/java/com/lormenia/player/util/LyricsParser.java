package com.lormenia.player.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class LyricsParser {

    /**
     * mMinorVersion holds the first version byte of the tag header; versions 2, 3 and 4 are the
     * ones walked for frames.
     */
    private int mMajorVersion = 0;
    private int mMinorVersion = 0;

    /**
     * Opened for each parse and closed in parseTagHeader once the body is buffered, so the frame
     * walk works only on memory.
     */
    private FileInputStream mInputStream = null;
    private FileChannel mChannel = null;

    /**
     * ID3v2 tag header length: 3 magic bytes, 2 version bytes, 1 flag byte and 4 size bytes.
     */
    private final int HEADER_SIZE = 10;
    private ByteBuffer mTagHeader = null;
    private ByteBuffer mTagExtendedHeader = null;
    private ByteBuffer mTagBody = null;

    private String mLyrics = null;
    
    public LyricsParser() {
    }
    
    public String parse(String uri) {
    	
        Log.i("SampleApp", "[LyricsParser.parse] path=" + uri);
    	
    	mLyrics = "";
    	
    	String path = uri.startsWith("file:///") ? uri.substring(7) : uri;
    	
        // 1. parse Tag header
        parseTagHeader(path);
        
        Log.d("SampleApp", "[LyricsParser.parse] ID3TAG version=" + mMajorVersion + "." + mMinorVersion);

        // 2. Extract lyrics
        if (mMajorVersion == 2) {
        	// A minor version other than 2, 3 or 4 matches no case and returns the empty string
        	// set above.
        	switch (mMinorVersion) {
        	case 2:
        		parseV2_2();
        		break;
        	case 3:
                Log.i("SampleApp", "[LyricsParser.parseV2.3]");
        		parseV2_34();
        		break;
        	case 4:
                Log.i("SampleApp", "[LyricsParser.parseV2.4]");
        		parseV2_34();
        		break;
        	}

            return mLyrics;
        } else {
            return "";
        }
    }

    // parse ID3TAG v2.2
    private void parseV2_2() {

        Log.i("SampleApp", "[LyricsParser.parseV2_2]");

        // A v2.2 frame header is a 3-byte ID followed by a 3-byte big-endian size, with no flag
        // bytes.
        byte[] frameID = new byte[3];
        int frameSize;
        int compFrameSize;
        int b1, b2, b3;
        
        while (mTagBody.hasRemaining())
        {
            try {
            	// A first ID byte of zero or 0xFF ends the walk; this covers the zero padding
            	// after the last frame.
            	mTagBody.get(frameID);
            
                // Check whether it is valid ID or not
            	if(frameID[0] == 0 || (frameID[0] & 0xFF) == 0xFF) {
                    Log.d("SampleApp", "[LyricsParser.parseV2_2] stop parsing because null ID detected");
            	    return;
            	}
            	
                b1 = mTagBody.get();
                b2 = mTagBody.get();
                b3 = mTagBody.get();

                // Both sizes combine the same three masked bytes big-endian, so they are equal;
                // bytes 0x00 0x01 0x2C give 300.
                frameSize  = ((b1 << 16) & 0xff0000);
                frameSize += ((b2 << 8) & 0xff00);
                frameSize += (b3 & 0x000000ff);

                compFrameSize = ((b1 & 0x000000ff) * 256 * 256) + 
                                ((b2 & 0x000000ff) * 256) +
                                (b3 & 0x000000ff);

                Log.d("SampleApp", "[LyricsParser.parseV2_2] frame size=" + frameSize + ", comp size=" + compFrameSize);
                Log.d("SampleApp", "[LyricsParser.parseV2_2] frameID=" + new String(frameID)
                                                + ", frame size=" + frameSize);
                
                // ULT is the v2.2 lyrics frame ID. For other frames, a size reaching past the
                // limit makes position() throw, and the catch below ends the loop.
                if (frameID[0] == 'U' && frameID[1] == 'L' && frameID[2] == 'T') {
                    // Lyrics found
                    extractLyrics(frameSize);
            	} else {
            	    // Other data case
            	    // Skip rest of body data
                    mTagBody.position(mTagBody.position() + frameSize);
            	}
            } catch(Exception e) {
                // Any failure ends the v2.2 walk, and lyrics already gathered are kept.
                Log.w("SampleApp", "[LyricsParser.parseV2_2] Exception=" + e.toString());
            	break;
            }
        }

        Log.d("SampleApp", "[LyricsParser.parseV2_2] end");
    }

    // parse ID3TAG v2.3 and v2.4
    private void parseV2_34() {

        Log.i("SampleApp", "[LyricsParser.parseV2_34]");
        
        int exceptionCnt = 0;
        int skipSize = 0;
        // The body buffer was flipped after reading, so its limit equals the number of tag-body
        // bytes actually read.
        int bodySize = mTagBody.limit();

        // A body shorter than one 10-byte frame header cannot hold a frame, so nothing is parsed.
        if (bodySize >= HEADER_SIZE) {
            byte[] frameID = new byte[4];
            int frameSize;
            
            while (mTagBody.hasRemaining()) {
                try {
                    mTagBody.get(frameID);
                    
                    // Check whether it is valid ID or not
                	if(frameID[0] == 0 || (frameID[0] & 0xFF) == 0xFF) {
                        Log.d("SampleApp", "[LyricsParser.parseV2_34] stop parsing because null ID detected");
                	    return;
                	}
                	
	                frameSize = 0;
                    // Version 2.3 stores the frame size as a plain 32-bit big-endian integer.
                    // Version 2.4 uses a syncsafe integer in which each byte carries 7 bits, so
                    // bytes 0x00 0x00 0x02 0x01 give 2*128+1 = 257.
                    if (mMinorVersion == 3) {
                    	frameSize = mTagBody.getInt();
                    } else if (mMinorVersion == 4) {
                        byte[] sizeByte = new byte[4];

                        mTagBody.get(sizeByte);

	                    frameSize  = ((sizeByte[0] << 21) & 0xfe00000);
	                    frameSize += ((sizeByte[1] << 14) & 0x1fc000);
	                    frameSize += ((sizeByte[2] << 7) & 0x3f80);
	                    frameSize += (sizeByte[3] & 0x7f);
                    }
                    
                    // Skipping the two flag bytes completes the 10-byte frame header, which leaves
                    // the position at the frame data.
                    mTagBody.getShort();  // pass flags

                    Log.d("SampleApp", "[LyricsParser.parseV2_34] frameID=" + new String(frameID)
                                                   + ", frame size=" + frameSize);
                    
                    // USLT is the v2.3/v2.4 lyrics frame ID.
                    if (frameID[0] == 'U' && frameID[1] == 'S' && frameID[2] == 'L' && frameID[3] == 'T') {
                        // Lyrics found
                        extractLyrics(frameSize);
                	} else {
                	    // Other data case
                   	    // Skip rest of body data
                    	skipSize = mTagBody.position() + frameSize;

                        // A frame that reaches or passes the body end leaves nothing after it, so
                        // the walk stops instead of moving the position out of range.
                        if (skipSize >= bodySize) {
                            Log.d("SampleApp", "[LyricsParser.parseV2_34] nextPos=" + skipSize + ", limit=" + bodySize);

                            break;
                        }
                        
                        mTagBody.position(skipSize);
                	}

                    // exceptionCnt counts consecutive failures, and each completed frame resets
                    // it. A fourth failure in a row ends the loop; otherwise the walk resumes from
                    // wherever the failed read left the position.
                    exceptionCnt = 0;
                } catch(Exception e) {
                    Log.w("SampleApp", "[LyricsParser.parseV2_34] Exception=" + e.toString());
                    if (++exceptionCnt > 3) {
                        Log.w("SampleApp","[LyricsParser.parseV2_34] Somthing wrong with lyrics parsing");
                        break;
                    }
                }
            }
        } else {
            Log.d("SampleApp", "[LyricsParser.parseV2_34] no parsing data. body limit=" + bodySize);
            return;
        }

        Log.d("SampleApp", "[LyricsParser.parseV2_34] end");
    }

    // parse tag header and make frame buffer using file channel
    private void parseTagHeader(String path) {
    
        // Early returns and exceptions here skip the assignment of mMajorVersion, so parse treats
        // the file as having no usable tag. The finally block closes the stream on every path.
        try {
            int tagSize;
            byte flags;
            int extHeaderSize;

            // File open
            mInputStream = new FileInputStream(path);
            mChannel = mInputStream.getChannel();

            long fileSize = mChannel.size();
            
            Log.d("SampleApp", "[LyricsParser.parseTagHeader] file size=" + fileSize);
    
            // parse tag header
            mTagHeader = ByteBuffer.allocate(HEADER_SIZE);

            // The header is read from file offset 0, and a file shorter than 10 bytes returns
            // here.
            if (mChannel.read(mTagHeader, 0) != HEADER_SIZE) {
                Log.d("SampleApp", "[LyricsParser.parseTagHeader] wrong ID3TAG header");
                return;
            }

            // flip sets the limit to the 10 bytes read and rewinds, so the gets below start at the
            // magic bytes.
            mTagHeader.flip();
            byte[] btTAG = new byte[3];
            mTagHeader.get(btTAG);
            
            if(!(btTAG[0] == 'I' && btTAG[1] == 'D' && btTAG[2] == '3')) {
                Log.d("SampleApp", "[LyricsParser.parseTagHeader] wrong ID3TAG v2 header");
                return;
            }
            
            // The short holds the major version byte then the revision byte, and shifting right by
            // 8 keeps the first; bytes 0x03 0x00 give mMinorVersion 3.
            short version = mTagHeader.getShort();
            mMinorVersion = version >> 8;
            
            flags = mTagHeader.get(); // flag
    
            byte[] sizeByte = new byte[4];

            mTagHeader.get(sizeByte);
            
            // The tag size is syncsafe: each byte contributes its low 7 bits, high byte first, so
            // 0x00 0x00 0x07 0x76 give 7*128+118 = 1014.
            tagSize  = ((sizeByte[0] << 21) & 0xfe00000);
            tagSize += ((sizeByte[1] << 14) & 0x1fc000);
            tagSize += ((sizeByte[2] << 7) & 0x3f80);
            tagSize += (sizeByte[3] & 0x7f);

            Log.d("SampleApp", "[LyricsParser.parseTagHeader] tagLen=" + tagSize + ", mMinorVersion="
            								+ Integer.toHexString(mMinorVersion)
                                            + ", flag=" + Integer.toHexString(flags));
    
            extHeaderSize = 0;
            int flags_ext_header = 0;
            
            // Extended header only support version 2.3, 2.4
            if (mMinorVersion > 2) {
                // Header flag bit 0x40 signals that an extended header follows the tag header.
                if ((flags & 0x40) == 0x40) {
                    Log.d("SampleApp", "[LyricsParser.parseTagHeader] extended header exist");
    
                    int extended_header_data = 0;
                
                    // For 2.3 the 10 bytes read at offset 10 are a 4-byte size, 2 flag bytes and a
                    // 4-byte padding size. The stored size leaves out its own 4 bytes, so 4 is
                    // added; a stored 6 becomes 10.
                    if(mMinorVersion == 3) {
                        extended_header_data = 10;
        
                        mTagExtendedHeader = ByteBuffer.allocate(extended_header_data);
                        mChannel.read(mTagExtendedHeader, extended_header_data);
        
                        mTagExtendedHeader.flip();
        
                        extHeaderSize = mTagExtendedHeader.getInt();
                        flags_ext_header = mTagExtendedHeader.getShort();
                        mTagExtendedHeader.getInt(); // padding size
        
                        extHeaderSize += 4; // (extHeaderSize + header size except size 4byte)
        
                    } else if(mMinorVersion == 4) {
                        // For 2.4 the 6 bytes read are a syncsafe size that counts itself,
                        // followed by two more bytes.
                        extended_header_data = 6;
        
                        mTagExtendedHeader = ByteBuffer.allocate(extended_header_data);
                        // Extended header follows the tag header
                        mChannel.read(mTagExtendedHeader, HEADER_SIZE);
        
                        mTagExtendedHeader.flip();
    
                        mTagExtendedHeader.get(sizeByte);
            
                        extHeaderSize  = ((sizeByte[0] << 21) & 0xfe00000);
                        extHeaderSize += ((sizeByte[1] << 14) & 0x1fc000);
                        extHeaderSize += ((sizeByte[2] << 7) & 0x3f80);
                        extHeaderSize += (sizeByte[3] & 0x7f);
                        
                        flags_ext_header = (short) (mTagExtendedHeader.getShort() << 8);
                    }
    
                    // Extended-header bytes beyond the fixed part go into bbCRC, capped by what
                    // the file holds after the fixed part. The body offset below comes from
                    // extHeaderSize alone, so this read does not move it.
                    if(extHeaderSize > extended_header_data) {
                    
                        long crcAvailable = Math.max(0, fileSize - HEADER_SIZE - extended_header_data);
                        ByteBuffer bbCRC = ByteBuffer.allocate((int) Math.min(extHeaderSize - extended_header_data, crcAvailable));
                        mChannel.read(bbCRC, HEADER_SIZE + extended_header_data);
                        
                        // Check CRC data present
                        if ((flags_ext_header & 0x80) == 0x80) {
                            bbCRC.flip();
                            bbCRC.getInt();
                        }
                    }
                }
            }

            Log.d("SampleApp", "[LyricsParser.parseTagHeader] tagLen=" + tagSize + ", extendedHeaderLen=" + extHeaderSize);
            
            // tagSize leaves out the 10-byte tag header: tagSize 1000 with no extended header gives
            // 1000. A tagSize below the extended header size makes bodySize negative, allocate
            // throws, and the catch leaves mMajorVersion unchanged.
            int bodySize = tagSize - extHeaderSize;
            // The body is also capped by the bytes after the headers, so a tag size of 5000 in a
            // 3000-byte file with no extended header buffers 2990 bytes.
            long bodyAvailable = Math.max(0, fileSize - HEADER_SIZE - (long) extHeaderSize);
            if (bodySize > bodyAvailable) {
                bodySize = (int) bodyAvailable;
            }
            mTagBody = ByteBuffer.allocate(bodySize);
            // Reads from just after the headers; the flip then sets the limit to the bytes
            // actually read.
            mChannel.read(mTagBody, HEADER_SIZE + extHeaderSize);
            
            mTagBody.flip();

            // Reached only after every read and allocation above has succeeded.
            mMajorVersion = 2;
        } catch (Exception e) {
            Log.w("SampleApp", "[LyricsParser.parseTagHeader] Exception=" + e.toString());
        } finally {
            // The whole tag body is read above, so the file is not needed after this.
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                }
            } catch (IOException e) {
                // A failed close changes no result.
            }
        }
    }

    // extract lyrics
    private void extractLyrics(int size) {
        // Called with the position just after a lyrics frame header and with the frame's declared
        // size. For a well-formed frame it consumes exactly that many bytes, which leaves the
        // position at the next frame.
        int lyricsSize;

        // Frame body read here: 1 encoding byte, 3 language bytes, a description and its
        // terminator, then the text. The description is skipped up to its terminator: 2 zero
        // bytes for encodings 1 and 2, 1 zero byte otherwise.
        byte textEncoding = mTagBody.get();
        
        byte[] lang = new byte[3];
        mTagBody.get(lang);
        
        String charset = null;

        Log.d("SampleApp", "[LyricsParser.extractLyrics] textEncoding=" + textEncoding + ", lang=" + new String(lang));

        int headerSize = 4;

        // Encodings 1 and 2 are UTF-16, so the description ends at a two-byte zero and is read in
        // pairs. headerSize counts every consumed byte so the text length can be derived from the
        // frame size.
        if (textEncoding == 1 || textEncoding == 2) {
            // Skip description
            while (mTagBody.getShort() != 0) {
            	headerSize += 2;
            }

        	headerSize += 2;
        } else {
            // Skip description
            while (mTagBody.get() != 0) {
            	headerSize++;
            }

        	headerSize++;
        }
        
        // Example: encoding 3, an empty description and frame size 50 give headerSize 5 and 45
        // lyrics bytes.
        lyricsSize = size - headerSize;
        
        // A text length beyond the buffered body throws here, and a negative one throws at the
        // array allocation below. The caller's catch handles either case.
        if (lyricsSize > mTagBody.remaining()) {
            throw new BufferUnderflowException();
        }
        
        byte[] lyricsByte = new byte[lyricsSize];
        mTagBody.get(lyricsByte);

        // An encoding byte outside 0 to 3 leaves charset null, so decoding throws in the try below
        // and mLyrics keeps its earlier value.
        switch (textEncoding) {
        case 0:
            charset = "ISO-8859-1";
            break;
        case 1:
            // Java bytes are signed, so 0xFF and 0xFE bytes equal the ints 0xFFFFFFFF and
            // 0xFFFFFFFE. Either one marks a byte-order mark, which lets the UTF-16 decoder choose
            // the byte order.
            if (lyricsByte[0] == 0xFFFFFFFF || lyricsByte[0] == 0xFFFFFFFE) {
                // BOM exist
                charset = "UTF-16";
            } else {
                // BOM is not exist, little endian by default
                charset = "UTF-16LE";
            }
            break;
        case 2:
            charset = "UTF-16BE";
            break;
        case 3:
            charset = "UTF-8";
            break;
        }
        
        try {
            // parse sets mLyrics to an empty string, so frames take the join branch. A Korean
            // frame goes before the text so far and any other frame goes after it, each separated
            // by a blank line. A single English frame therefore yields two newlines followed by
            // its text.
            if (mLyrics == null) {
                mLyrics = new String(lyricsByte, charset);
            } else {
				if (lang[0] == 'k' && lang[1] == 'o' && lang[2] == 'r') {
	                mLyrics = new String(lyricsByte, charset) + "\n\n" + mLyrics;
				} else {
	                mLyrics = mLyrics + "\n\n" + new String(lyricsByte, charset);
				}
            }
        } catch (Exception e) {
            Log.w("SampleApp", "[LyricsParser.extractLyrics] Exception(lyrics string)=" + e.toString());
        }
    }
}
