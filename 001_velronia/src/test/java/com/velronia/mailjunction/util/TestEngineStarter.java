package com.velronia.mailjunction.util;

import com.velronia.commons.util.TGlob;

import java.io.File;
import java.lang.reflect.Method;

import junit.framework.TestCase;

public class TestEngineStarter extends TestCase {

	/**
	 * The patch step moves patches/X.jar into lib/ and keeps the old lib/X.jar as lib/X.bak.
	 */
	public void testPatchMovesJarIntoLibKeepingBak() throws Exception {
		new File("lib").mkdirs();
		new File("patches").mkdirs();
		TGlob.saveToFile(new File("lib/Sample.jar"), "old");
		TGlob.saveToFile(new File("patches/Sample.jar"), "new");
		Method applyPatch = EngineStarter.class.getDeclaredMethod("applyPatch", new Class[0]);
		applyPatch.setAccessible(true);
		assertEquals(Boolean.TRUE, applyPatch.invoke(new EngineStarter(), new Object[0]));
		assertEquals("new", new String(TGlob.readFileToBytes("lib/Sample.jar")));
		assertEquals("old", new String(TGlob.readFileToBytes("lib/Sample.bak")));
		assertFalse(new File("patches/Sample.jar").exists());
	}

	/**
	 * When the patch can't be moved into lib/, the old jar is back under its own name.
	 */
	public void testFailedPatchKeepsTheOldJar() throws Exception {
		new File("lib").mkdirs();
		TGlob.saveToFile(new File("lib/Other.jar"), "old");
		new File("patches/Other.jar").delete();
		Method patchJarFiles = EngineStarter.class.getDeclaredMethod("patchJarFiles", new Class[] {String.class});
		patchJarFiles.setAccessible(true);
		assertEquals(Boolean.FALSE, patchJarFiles.invoke(new EngineStarter(), new Object[] {"Other.jar"}));
		assertEquals("old", new String(TGlob.readFileToBytes("lib/Other.jar")));
	}
}
