package com.dream.common.utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

import com.dream.common.config.Constant;

/**
 * <pre>
 * Description: file names and the files under the upload folder (document repository, rich-text images)
 * </pre>
 */
public class FileUtil {

	/** separator of the stored addresses */
	public static final String split = "/";
	/** folder of the documents, under the upload folder */
	public static final String repository = "repository";
	/** folder of the rich-text (summernote) images: temp/ while editing, then <type>/<object id>/ */
	private static final String SUMMER = split + "summernote" + split;

	/** the extension of a file name, without the dot ("" when none) */
	public static String getExtendName(String fileName) {
		int index = fileName.lastIndexOf('.');
		return index < 0 ? "" : fileName.substring(index + 1);
	}

	/** the file name without its extension */
	public static String getFileName(String fileName) {
		int index = fileName.lastIndexOf('.');
		return index < 0 ? fileName : fileName.substring(0, index);
	}

	/** a new unique file name with the extension of fileName */
	public static String renameToUUID(String fileName) {
		String extendName = getExtendName(fileName);
		return UUID.randomUUID().toString().replace("-", "") + (extendName.isEmpty() ? "" : "." + extendName);
	}

	/** the sub folder (split yyyyMM split) of today under path, made if missing */
	public static String getSubFolder(String path) {
		String subFolder = split + DateUtils.getDateTime("yyyyMM", new Date()) + split;
		new File(path + subFolder).mkdirs();
		return subFolder;
	}

	/** the icon (image name without suffix) of a file extension */
	public static String getFileIconByType(String extendName) {
		String type = extendName == null ? "" : extendName.toLowerCase();
		if (type.matches("docx?")) {
			return "word";
		} else if (type.matches("xlsx?|csv")) {
			return "excel";
		} else if (type.matches("pptx?")) {
			return "ppt";
		} else if (type.equals("pdf")) {
			return "pdf";
		} else if (type.matches("png|jpe?g|gif|bmp|svg")) {
			return "image";
		} else if (type.matches("zip|rar|7z|gz|tar")) {
			return "zip";
		} else if (type.equals("txt")) {
			return "txt";
		}
		return "file";
	}

	/**
	 * moves the temporary rich-text images of content to the folder of the object and returns content
	 * pointing at them there
	 */
	public static String getNewSummerNoteContent(String objectId, String objectType, String content) {
		if (StringUtils.isEmpty(content)) {
			return content;
		}
		String tempPart = SUMMER + "temp" + split;
		String objectPart = SUMMER + objectType + split + objectId + split;
		Matcher matcher = Pattern.compile(Pattern.quote(tempPart) + "([\\w.-]+)").matcher(content);
		while (matcher.find()) {
			File file = new File(Constant.UPLOADPATH + tempPart + matcher.group(1));
			try {
				if (file.exists()) {
					FileUtils.moveFileToDirectory(file, new File(Constant.UPLOADPATH + objectPart), true);
				}
			} catch (IOException e) {
				LoggerUtils.error(FileUtil.class, e);
			}
		}
		return content.replace(tempPart, objectPart);
	}

	/** removes the rich-text images of the objects (comma separated ids) */
	public static void removeSummerImg(String ids, String objectType) {
		if (StringUtils.isEmpty(ids)) {
			return;
		}
		for (String id : ids.split(",")) {
			id = id.replace("'", "").trim();
			if (!id.isEmpty()) {
				FileUtils.deleteQuietly(new File(Constant.UPLOADPATH + SUMMER + objectType + split + id));
			}
		}
	}
}
