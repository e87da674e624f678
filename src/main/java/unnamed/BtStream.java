/*
 * Wraps a StreamConnection's input and output streams to exchange single bytes, plus strings and
 * byte arrays framed by a one-byte length prefix. Frames carry no type tag, so both peers must
 * call the read method matching each write, in the same order. Reads throw IOException at end of
 * stream instead of returning partial data, and close releases the streams and the connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

// length-prefixed data stream over a stream connection
public final class BtStream {

    public StreamConnection connection;
    private InputStream input;
    private OutputStream output;

    public BtStream(StreamConnection conn, String localName, String serviceName) throws IOException {
        connection = conn;
        input = connection.openInputStream();
        output = connection.openOutputStream();
    }

    public final void writeString(String s) throws IOException {
        // The length goes out as one byte through write(int), so the reader gets a count from 0 to
        // 255 and then the bytes. For example, "Hit" is sent as 3 followed by three bytes;
        // getBytes here and new String in readString both use the platform default encoding.
        byte[] buffer = s.getBytes();
        output.write(buffer.length);
        output.write(buffer);
    }

    public final String readString() throws IOException {
        String s;
        // read() returns -1 at end of stream, which is turned into an IOException instead of an
        // empty string.
        int length = input.read(); // Get the buffer size.
        if (length < 0) {
            throw new IOException("end of stream");
        }
        byte[] buffer = new byte[length];

        int offset = 0;
        int bytesRemaining = buffer.length;
        int bytesReceived;
        // loop = read bytes till the buffer is full.
        while (bytesRemaining > 0) {
            // read may return fewer bytes than requested, so offset advances until the whole frame
            // is in; a length of 0 skips the loop and gives an empty result.
            bytesReceived = input.read(buffer, offset, bytesRemaining);
            if (bytesReceived < 0) {
                throw new IOException("end of stream");
            }
            bytesRemaining -= bytesReceived;
            offset += bytesReceived;
        }
        s = new String(buffer);

        return s;
    }

    public final void writeByte(int value) throws IOException {
        output.write(value);
    }

    public final byte readByte() throws IOException {
        int value = input.read();
        if (value < 0) {
            throw new IOException("end of stream");
        }
        // The cast keeps the low 8 bits, so values above 127 come back negative: 200 reads as -56.
        return (byte) value;
    }

    public final void writeBytes(byte[] byteArray) throws IOException {
        output.write(byteArray.length);
        output.write(byteArray);
	}

    public final byte[] readBytes() throws IOException {
        int length = input.read(); // get the array size
        if (length < 0) {
            throw new IOException("end of stream");
        }
        byte[] buffer = new byte[length];

        int offset = 0;
        int bytesRemaining = buffer.length;
        int bytesReceived;
        // loop: read bytes till the buffer is full
        while (bytesRemaining > 0) {
            bytesReceived = input.read(buffer, offset, bytesRemaining);
            if (bytesReceived < 0) {
                throw new IOException("end of stream");
            }
            bytesRemaining -= bytesReceived;
            offset += bytesReceived;
        }

        return buffer;
	}

    public final void flush() throws IOException{
        output.flush();
    }
    
    /**
     * Each resource is closed in its own try, so one failure does not stop the others. The fields
     * are set to null so a second call does nothing, and synchronized keeps two callers from
     * closing at once.
     */
    public final synchronized void close() {
        try {
        	if (output != null) {
        		try {
        			// Pending output is flushed first, and the finally block still closes the
        			// stream if flush throws.
        			output.flush();
        		} finally {
        			output.close();
        			output = null;
        		}
        	}
        } catch (IOException e) {
        	System.out.println("delay close error01");
        }
        
        try{
        	if (input != null) {
        		input.close();
        		input = null;
        	}
        } catch (IOException e) {
        	System.out.println("delay close error02");
        }
        
        try {
        	if (connection != null) {
        		connection.close();
        		connection = null;
        	}
        } catch (IOException e) {
        	System.out.println("delay close error03");
        }
    }
}
