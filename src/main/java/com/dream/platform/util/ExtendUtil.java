package com.dream.platform.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Description: loads the extension classes named in the settings (AOP hooks of fields, nodes and
 * transitions, tab contents, sign controls): from the program itself, or from the jars and classes
 * put into the folder "extend" beside the program
 * </pre>
 */
public class ExtendUtil {

	/** folder of the extension jars and classes */
	public static final String EXTEND_PATH = System.getProperty("user.dir") + File.separator + "extend";

	/** class loader of the extension classes */
	public static final ClassLoader loader = createLoader();

	private static ClassLoader createLoader() {
		List<URL> urls = new ArrayList<URL>();
		File folder = new File(EXTEND_PATH);
		try {
			urls.add(folder.toURI().toURL());
			File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
			if (jars != null) {
				for (File jar : jars) {
					urls.add(jar.toURI().toURL());
				}
			}
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		return new URLClassLoader(urls.toArray(new URL[0]), ExtendUtil.class.getClassLoader());
	}
}
