/*
 * Converts a Serializable object to a Base64 string and back, using Java object serialization over
 * in-memory byte streams. deserialize expects text made by serialize. Both methods return null
 * rather than throw when the stream work fails.
 */
package com.quabetro.izdorov.utils.file;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

public class ClassUtils {

	public static String serialize(Serializable serializableObject) {
		String resultString = null;

		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(serializableObject);

			byte[] outputBytes = baos.toByteArray();

			// Flag 0 is Base64.DEFAULT, which inserts line breaks into long output; deserialize
			// decodes with the same flag, so the round trip holds.
			resultString = new String(Base64.encode(outputBytes, 0));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultString;
	}

	public static Serializable deserialize(String inputString) {
		byte[] inputBytes = Base64.decode(inputString, 0);

		Serializable resultObject = null;

		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(
					new ByteArrayInputStream(inputBytes));
			// Any stream or class-lookup failure is only printed and leaves resultObject null, so
			// a class missing on the reading side gives null rather than an exception.
			resultObject = (Serializable) ois.readObject();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return resultObject;
	}

}
