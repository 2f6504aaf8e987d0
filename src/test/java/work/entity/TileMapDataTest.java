/*
 * Starts the game headless in MicroEmulator, hands hand-built 1407 packets to
 * PacketDispatcher.dispatch by reflection, and reads back the static TileMap buffer each sub-op
 * fills. Before any packet is dispatched, TileMap's singleton is given a 2 x 2 size. The MIDlet is
 * exited in the finally block, whether or not an assertion fails.
 */
package work.entity;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Map data (packet 1407) reaches TileMap by sub-op: 3/4 tile indices, 9/10 and 11/12 the two chunk
 * buffers. The game runs in MicroEmulator as in the job tests (testsupport.Game), so its classes are reached
 * through the MIDlet class loader.
 */
public class TileMapDataTest {

	/**
	 * Frame layout: short 1407, byte 2, the sub-op, bytes 2, 0, 7, a short length, then the data;
	 * sub 3 with four cells gives 2+1+1+3+2+4 = 13 bytes.
	 */
	private static byte[] packet(int sub, byte[] data) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(1407);
		out.writeByte(2);
		out.writeByte(sub);
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(7);
		out.writeShort(data.length);
		out.write(data);
		return bytes.toByteArray();
	}

	@Test(timeout = 120000)
	public void subOpsFillTheirOwnBuffers() throws Exception {
		// Set before Headless.main starts, so AWT runs without a display.
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--appclasspath", new File("target/classes").getAbsolutePath(), "--resizableDevice", "240", "320", "work.main.MyMidlet"});
		MIDlet midlet = null;
		// Polls every 100 ms until the MIDlet is current; the 120 s timeout ends the test if it
		// never appears.
		while (midlet == null) {
			midlet = MIDletBridge.getCurrentMIDlet();
			Thread.sleep(100);
		}
		// Game classes must come from this loader, because copies loaded by the test's own loader
		// would hold separate static state.
		ClassLoader loader = midlet.getClass().getClassLoader();
		try {
			Class tileMap = Class.forName("work.entity.TileMap", true, loader);
			Object map = tileMap.getMethod("getInstance", new Class[0]).invoke(null, new Object[0]);
			tileMap.getField("mapWidth").setByte(map, (byte) 2);
			tileMap.getField("mapHeight").setByte(map, (byte) 2);
			Class dispatcher = Class.forName("work.main.PacketDispatcher", true, loader);
			java.lang.reflect.Method dispatch = dispatcher.getMethod("dispatch", new Class[] {DataInputStream.class});

			byte[] cells = {1, 2, 3, 4};
			dispatch.invoke(null, new Object[] {new DataInputStream(new ByteArrayInputStream(packet(3, cells)))});
			// tileIndices is not public, so access is forced; it is read as a static field.
			Field indices = tileMap.getDeclaredField("tileIndices");
			indices.setAccessible(true);
			assertArrayEquals(cells, (byte[]) indices.get(null));

			byte[] chunk = {9, 8, 7};
			dispatch.invoke(null, new Object[] {new DataInputStream(new ByteArrayInputStream(packet(9, chunk)))});
			assertArrayEquals(chunk, (byte[]) tileMap.getField("chunkBuffer").get(null));

			byte[] chunkB = {6, 5};
			dispatch.invoke(null, new Object[] {new DataInputStream(new ByteArrayInputStream(packet(11, chunkB)))});
			assertArrayEquals(chunkB, (byte[]) tileMap.getField("chunkBufferB").get(null));
		}
		finally {
			midlet.getClass().getMethod("exit", new Class[] {boolean.class}).invoke(midlet, new Object[] {Boolean.TRUE});
		}
	}
}
