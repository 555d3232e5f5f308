package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

public class AnimStateTest {
	/** A sheet with no frame parts and two sequences: {3 for 2 ticks, 5 for 1 tick} and {7}. */
	private static Sprite sprite() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(0);
		out.writeShort(2);
		out.writeByte(2);
		out.writeShort(3);
		out.writeShort(2);
		out.writeShort(5);
		out.writeShort(1);
		out.writeByte(1);
		out.writeShort(7);
		out.writeShort(0);
		Sprite sprite = new Sprite();
		sprite.load(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return sprite;
	}

	@Test
	public void stepsHoldForTheirTicksThenWrapAndCount() throws IOException {
		Sprite sprite = sprite();
		AnimState anim = new AnimState();
		// A new state already plays sequence 0 from frame 0, so asking for it changes nothing.
		anim.setAnimation(0, sprite);
		assertEquals(0, anim.state[0]);

		// A step of 0 ticks lasts one tick, and every pass through it counts a wrap.
		anim.setAnimation(1, sprite);
		assertEquals(7, anim.state[0]);
		anim.advance(sprite);
		anim.advance(sprite);
		assertEquals(7, anim.state[0]);
		assertEquals(1, anim.state[4]);
		assertEquals(2, anim.state[5]);

		anim.setAnimation(0, sprite);
		assertEquals(3, anim.state[0]);
		assertEquals(0, anim.state[4]);
		assertEquals(0, anim.state[5]);
		anim.advance(sprite);
		assertEquals(3, anim.state[0]);
		anim.advance(sprite);
		assertEquals(5, anim.state[0]);
		assertEquals(0, anim.state[4]);
		anim.advance(sprite);
		assertEquals(3, anim.state[0]);
		assertEquals(1, anim.state[4]);
		assertEquals(1, anim.state[5]);
		// Setting the playing sequence again keeps its progress.
		anim.advance(sprite);
		anim.setAnimation(0, sprite);
		anim.advance(sprite);
		assertEquals(5, anim.state[0]);
	}
}
