package com.telvovex.stubs;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the device's dex loading, which Robolectric lacks: a Robolectric shadow of
 * BaseDexClassLoader whose findClass reads the class's .class entry from the archive and defines
 * it in that loader. Registered in robolectric.properties.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {

	@RealObject
	private BaseDexClassLoader realLoader;

	private String dexPath;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
			ClassLoader parent) {
		this.dexPath = dexPath;
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		try (ZipFile archive = new ZipFile(dexPath)) {
			ZipEntry entry = archive.getEntry(name.replace('.', '/') + ".class");
			if (entry != null) {
				byte[] bytes = archive.getInputStream(entry).readAllBytes();
				Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class,
						int.class, int.class);
				define.setAccessible(true);
				return (Class<?>) define.invoke(realLoader, name, bytes, 0, bytes.length);
			}
		} catch (Exception e) {
			throw new ClassNotFoundException(name, e);
		}
		throw new ClassNotFoundException(name);
	}
}
