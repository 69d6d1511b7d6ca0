/*
 * Strips a BEGIN CMS / END CMS armor from data fed in chunks. feed first checks for the begin
 * marker at the start of the stream and then shows each chunk's body bytes through getOutput,
 * getOutputOffset and getOutputLength. It holds back any tail near a chunk's end that starts with
 * a dash, so the end marker can be checked. If the start turns out not to be armored, the data
 * passes through. takeBuffered checks the held-back end marker or returns an incomplete header.
 */
package VelraBex;

class CmsPemParser
{
	public static final byte[] BEGIN_MARKER=StringUtil.toBytes("-----BEGIN CMS-----");
	public static final byte[] END_MARKER=StringUtil.toBytes("-----END CMS-----");

	private boolean expectingHeader=true;
	private boolean inBody=false;
	private byte[] outputBytes=null;
	private int outputOffset=0;
	private int outputLength=0;
	private ByteBuilder buffer=new ByteBuilder();

	public byte[] getOutput()
	{
		return outputBytes;
	}

	public int getOutputOffset()
	{
		return outputOffset;
	}
	
	public int getOutputLength()
	{
		return outputLength;
	}
	
    public boolean isEnd()
	{
    	return inBody;
    }
    
    public byte[] takeBuffered()
	{
    	// Fails when body data ended but the held-back tail does not start with the end marker.
    	if (inBody&&!ByteBuilder.startsWith(buffer.toByteArray(),END_MARKER))
		{
    		throw new CodedException(10000,"Invalid PEM data.");
		}
    	
    	// Returns header bytes held for an incomplete check, e.g. when input stops before the
    	// marker length is reached, and leaves the header state.
    	if (expectingHeader&&!inBody&&buffer.length()>0)
		{
			byte[] out=buffer.toByteArray();
			buffer.clear();
			inBody=false;
			expectingHeader=false;
			return out;
		}
    	
    	return null;
	}
	
	public boolean feed(byte[] data,int offset,int length)
	{
		boolean consumed=false;

		if (expectingHeader)
		{
			// Takes only the bytes still missing from the begin marker, so the header can be
			// matched across calls; with 5 bytes already buffered, l is the marker length minus 5.
			int l=BEGIN_MARKER.length-buffer.length();
			if (length<l)
			{
				l=length;
			}
			buffer.append(data,offset,offset+l);
			
			if (ByteBuilder.matchesStart(BEGIN_MARKER,buffer.toByteArray()))
			{
				// A prefix that matches but is still short means more input is needed; the partial
				// header stays buffered and this call outputs nothing.
				if (buffer.length()!=BEGIN_MARKER.length)
				{
					outputBytes=Core.EMPTY_BYTES;
					outputLength=0;
					outputOffset=0;
					consumed=true;
					return true;
				}
				
				inBody=true;
				expectingHeader=false;
				buffer.clear();

				// Skips the marker bytes in this chunk, so the output starts right after the
				// header.
				offset+=l;
				length-=l;
				
				outputBytes=data;
				outputOffset=offset;
				outputLength=length;
				consumed=true;
			}
			else
			{
				expectingHeader=false;
				
				// If nothing was buffered before this call, the chunk is left unconsumed for the
				// caller to use as it is. If an earlier partial header is pending, that prefix and
				// the rest of this chunk are joined into one output.
				if (l==buffer.length())
				{
					consumed=false;
				}
				else
				{
					buffer.append(data,offset+l,offset+length);
					outputBytes=buffer.toByteArray();
					outputOffset=0;
					outputLength=outputBytes.length;
					consumed=true;
				}
			}

			buffer.clear();
		}
		
		if (inBody)
		{
			// Once a possible end marker is held, every later byte must be a space, tab, CR or LF.
			// The buffer is cut back to the marker length, and no body output is produced.
			if (buffer.length()>0)
			{
				buffer.append(data,offset,offset+length);

				if (buffer.length()>END_MARKER.length)
				{
					// Only whitespace may follow the end marker
					byte[] eom=buffer.bytesFrom(END_MARKER.length);
					for (int i=0;i<eom.length;++i)
					{
						if (eom[i]!=(byte)0x20&&eom[i]!=(byte)0x09&&eom[i]!=(byte)0x0d&&eom[i]!=(byte)0x0a)
						{
							throw new CodedException(10000,"Invalid PEM data.");
						}
					}
					buffer.setLength(END_MARKER.length);
				}

				outputBytes=Core.EMPTY_BYTES;
				outputOffset=0;
				outputLength=0;
				consumed=true;
				return true;
			}
			else
			{
				// Scans only the last marker-length-plus-8 bytes for a dash; with 100 bytes at
				// offset 0 and the 17-byte marker, the scan starts at index 75.
				int ls=Math.max(offset,offset+length-END_MARKER.length-8);
				for (int i=ls;i<offset+length;++i)
				{
					if ((char)data[i]=='-')
					{
						// Everything from the first dash in that window is held as a possible end
						// marker, and the body output stops just before it.
						buffer.append(data,i,offset+length);
						if (buffer.length()>END_MARKER.length)
						{
							byte[] eom=buffer.bytesFrom(END_MARKER.length);
							for (int j=0;j<eom.length;++j)
							{
								if (eom[j]!=(byte)0x20&&eom[j]!=(byte)0x09&&eom[j]!=(byte)0x0d&&eom[j]!=(byte)0x0a)
								{
									throw new CodedException(10000,"Invalid PEM data.");
								}
							}
							buffer.setLength(END_MARKER.length);
						}
						
						outputBytes=data;
						outputOffset=offset;
						outputLength=i-offset;
						consumed=true;
						return true;
					}
				}
			}
		}
		
		return consumed;
	}
}
