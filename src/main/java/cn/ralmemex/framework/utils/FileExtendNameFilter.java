/*
 * Accepts a file name when its text after the last dot matches one of the configured extensions,
 * ignoring case unless the two-argument constructor turns that off; the directory argument is not
 * used.
 */
package cn.ralmemex.framework.utils;

import java.io.File;
import java.io.FilenameFilter;

public class FileExtendNameFilter implements FilenameFilter {

	private String[] extendName = null;
	private boolean ignoreCase = true;

	public FileExtendNameFilter(String... extendName) {
		this.extendName = extendName;
	}

	public FileExtendNameFilter(boolean ignoreCase, String... extendName) {
		this.ignoreCase = ignoreCase;
		this.extendName = extendName;
	}

	@Override
	public boolean accept(File dir, String name) {
		// Extensions are compared without the dot: "a.TXT" yields "TXT", which matches "txt" when
		// ignoreCase is true; with no extensions configured, nothing is accepted.
		String eName = FileUtil.getExtendName(name);
		if (extendName != null) {
			for (String str : extendName) {
				if (ignoreCase) {
					if (str.equalsIgnoreCase(eName))
						return true;
				} else {
					if (str.equals(eName))
						return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

}
