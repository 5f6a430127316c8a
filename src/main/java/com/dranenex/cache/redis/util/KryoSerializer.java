package com.dranenex.cache.redis.util;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;
import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.IOException;

/**
 * Kryo serialization of RedisCache keys and values. Classes need no registration; each thread
 * keeps its own Kryo, which is not thread-safe.
 */
public class KryoSerializer {
	private static final ThreadLocal<Kryo> KRYO = new ThreadLocal<Kryo>(){
		@Override
		protected Kryo initialValue() {
			Kryo kryo = new Kryo();
			// Any class can be written without registration. Its class name goes into the bytes,
			// so a renamed class can't be read back.
			kryo.setRegistrationRequired(false);
			// The no-argument constructor is tried first, with Objenesis as the fallback, so
			// classes without one still deserialize.
			kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
			return kryo;
		}
	};

	public static byte[] serialize(Object obj) throws IOException {
		// Starts at 256 bytes and, with no maximum (-1), grows to fit any object.
		Output output = new Output(256, -1);
		KRYO.get().writeClassAndObject(output, obj);
		return output.toBytes();
	}

	/**
	 * Bytes Kryo can't read throw IOException, which RedisCache treats as a failed deserialization.
	 */
	public static Object deserialize(byte[] bytes) throws IOException {
		try {
			return KRYO.get().readClassAndObject(new Input(bytes));
		} catch (KryoException e) {
			throw new IOException(e);
		}
	}
}
