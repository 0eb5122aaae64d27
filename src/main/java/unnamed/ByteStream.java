/*
 * Interface for byte, int and string reads and writes on a named stream; only the byte and int
 * methods declare IOException.
 */
package unnamed;

import java.io.IOException;

public interface ByteStream {

	void writeByte(byte obj) throws IOException;

	void writeInt(int number) throws IOException;

	void writeString(String str);

	byte readByte() throws IOException;

	int readInt() throws IOException;

	String readLine();

	void flush();
	
	String readString();

	void close();

	String getName();

}
