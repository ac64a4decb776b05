/*
 * Defines the fixed header that goes in front of each payload on a connection. The header is a
 * two-byte marker 32700, a 32-byte UTF-8 target field, a one-byte type and a four-byte payload
 * length, all big-endian as ByteBuffer writes by default. serialize builds this header, and parse
 * reads it back and rejects a wrong size or marker.
 */
package udk.android.multiplay.nojoin;

import java.nio.Buffer;
import java.nio.ByteBuffer;

final class NojoinCommand {

	/**
	 * Width in bytes of the target field, so the whole header is 2 + 32 + 1 + 4 = 39 bytes.
	 */
	public final static int TO_LEN = 32;
	
	public static byte TYPE_FIRST = 0x01;
	public static byte TYPE_SECOND = 0x02;
	public static byte TYPE_THIRD = 0x03;

	public NojoinCommand(){
		
	}
	
	public NojoinCommand(String to, byte type, int length) {
		this.to = to;
		this.type = type;
		this.length = length;
	}

	private String to;
	private byte type;

	private int length;

	static NojoinCommand parse(byte[] bytes) throws Exception {
		if (bytes.length != 2 + NojoinCommand.TO_LEN + 1 + 4){
			throw new Error("");
		}

		ByteBuffer buff = ByteBuffer.wrap(bytes);
		int validCode = buff.getShort();
		if (validCode != 32700){
			throw new NojoinUnvalidCommandException("");
		}
		
		NojoinCommand command = new NojoinCommand();
		
		// The target is decoded from bytes 2 to 33 as they stand, and then the buffer moves to
		// offset 34 to read the type and the length.
		command.to = new String(bytes, 2, NojoinCommand.TO_LEN, "UTF-8");

		((Buffer) buff).position(2 + NojoinCommand.TO_LEN);
		command.type = buff.get();
		command.length = buff.getInt();

		return command;
	}
	
	static byte[] serialize(NojoinCommand command) throws Exception {
		int size = 2 + TO_LEN + 1 + 4;
		byte[] bytes = new byte[size];
		ByteBuffer buff = ByteBuffer.wrap(bytes);

		buff.putShort((short) 32700); // 초기값
		buff.put(command.to.getBytes("UTF-8"));
		buff.put(command.type);
		buff.putInt(command.length);

		return bytes;
	}

	public final String getTo() {
		return this.to;
	}

	public final byte getType() {
		return this.type;
	}

	public final int getLength() {
		return this.length;
	}

	@Override
	public final String toString() {
		return "[NojoinCommand] to : " + this.to + ", type : " + this.type + ", length : " + this.length;
	}
}
