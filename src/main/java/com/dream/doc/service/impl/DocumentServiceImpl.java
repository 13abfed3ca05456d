/*
 * Implements the document service on top of HqlDao: document rows are read, saved and deleted by
 * id lists, uploaded files are written to a temp folder under Constant.UPLOADPATH, and stored
 * files are streamed back to an HTTP response either as one raw file or as a zip. A document's
 * address is a path relative to Constant.UPLOADPATH, so upload returns "temp/<stored name>" and
 * judgeFileIsExists, download and downloadToZip rebuild the disk path as UPLOADPATH + address.
 * saveOrDelLinkDoc and getLinkDocIds manage AttachmentDO rows that link documents to other
 * objects. Most changes are followed by RecordUtils history records.
 */
package com.dream.doc.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.domain.AttachmentDO;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.FileUtil;
import com.dream.common.utils.LoggerUtils;
import com.dream.common.utils.RecordUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONObject;
import com.dream.doc.domain.DocumentDO;
import com.dream.doc.service.DocumentService;
import com.dream.entity.domain.BaseEntity;
import com.dream.entity.util.RuleUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * @desc 文档服务实现类
 */
@Service
public class DocumentServiceImpl implements DocumentService {

	/**
	 * Shared DAO behind every query here; comma-separated id strings are passed through
	 * StringUtils.formatIds into in(...) clauses.
	 */
	@Autowired
	private HqlDao hqlDao;
	
	/** 
	 * 功能描述：获取文件实体
	 * 输入参数：String id：文档id
	 * 返回参数：DocumentDO doc:文档实体
	 */
	@Override
	public DocumentDO get(String id) {
		DocumentDO doc = null;
		// A failed lookup is logged and not rethrown, so callers get null both for a missing row
		// and for an error.
		try {
			doc = (DocumentDO) hqlDao.getObject(DocumentDO.class, id);
		} catch (Exception e) {
			LoggerUtils.error(DocumentServiceImpl.class, e);
		}
		return doc;
	}

	/** 
	 * 功能描述：保存文件实体
	 * 输入参数：DocumentDO doc：文档实体
	 * 返回参数：0保存成功，1保存失败
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int saveOrUpdate(DocumentDO doc) {
		// Returns 0 on success and 1 when anything in the block throws; the exception is only
		// logged.
		try {
			String userId = ShiroUtils.getUserId();
			Date curDate = new Date();
			doc.setModifyId(userId);
			doc.setModifyTime(curDate);
			// An empty id marks a new record: it gets a generated ID and creator fields. Created
			// and modified times come from the same curDate, so they are equal on insert. Existing
			// records keep their creator.
			if(StringUtils.isEmpty(doc.getId())) {
				doc.setId(ConstantUtils.getID());
				doc.setCreatorId(userId);
				doc.setCreatedTime(curDate);
			}
			hqlDao.saveOrUpdateObject(doc);
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(DocumentServiceImpl.class, e);
		}
		return 1;
	}
	
	/** 
	 * 功能描述：移除文件
	 * 输入参数：String ids：文档ids
	 * 返回参数：0移除成功，1移除失败
	 */
	@Override
	@Transactional(readOnly = false, rollbackFor = Exception.class)
	public int remove(String ids) {
		try {
			// An empty id string counts as success and touches nothing.
			if(StringUtils.isEmpty(ids)) {
				return 0;
			}
			// Names are read before the delete because the rows are gone afterwards; they are
			// joined as "a.txt, b.doc" for the history record.
			List<DocumentDO> docList = hqlDao.getAllByHql("from DocumentDO where id in(" + StringUtils.formatIds(ids) + ")");
			String fileNames = "";
			if(StringUtils.isNotEmpty(docList)) {
				for (DocumentDO doc : docList) {
					if(StringUtils.isNotEmpty(fileNames)) {
						fileNames = fileNames + ", " + doc.getName() + "." + doc.getExtendName();
					} else {
						fileNames = doc.getName() + "." + doc.getExtendName(); 
					}
				}
			}
			// Only DocumentDO rows are removed by this statement.
			hqlDao.executeByHql("delete from DocumentDO where id in(" + StringUtils.formatIds(ids) + ")");
			RecordUtils.saveSystemOperateRecord(ShiroUtils.getUserId(), "DE", "DOC", null, fileNames, null);
			return 0;
		} catch (Exception e) {
			LoggerUtils.error(DocumentServiceImpl.class, e);
		}
		return 1;
	}
	
	/** 
	 * 功能描述：文件上传至临时路径返回文件信息
	 * 输入参数：MultipartFile file
	 * 返回参数：文件信息
	 */
	@Override
	public String upload(MultipartFile file) throws Exception {
		// Uploads always land in UPLOADPATH/temp/, and the folder is created on first use.
		String fileName = "",fileType = "",extendName = "",fileAddress = Constant.UPLOADPATH + "/temp/";
		Double fileSize = 0.0;
		List<Object> objectList = new ArrayList<Object>();
		AttachmentDO attachment = null;
		String tempFileName = "";
		File targetFile = new File(fileAddress);  
		if(!targetFile.exists()){
			targetFile.mkdirs();
		}
		fileName = file.getOriginalFilename();
		fileSize = (double)file.getSize();
		fileType = file.getContentType();
		tempFileName = FileUtil.renameToUUID(fileName);
		extendName = FileUtil.getExtendName(fileName);
		fileName = FileUtil.getFileName(fileName);
		file.transferTo(new File(fileAddress + tempFileName));
		JSONObject json = new JSONObject();
		JSONObject fileInfo = new JSONObject();
		fileInfo.put("fileName", fileName);
		fileInfo.put("fileSize", fileSize);
		fileInfo.put("fileType", fileType);
		fileInfo.put("extendName", extendName);
		// The address is relative to UPLOADPATH, for example "temp/<stored name>", so it can later
		// be stored on a DocumentDO and joined back onto UPLOADPATH.
		fileInfo.put("address", "temp/" + tempFileName);
		// The reply has the shape
		// {"code":"200","fileInfo":{fileName,fileSize,fileType,extendName,address}}.
		json.put("code", "200");
		json.put("fileInfo", fileInfo);
		return json.toString();
	}
	
	/** 
	 * 功能描述：判断文件是否存在，有一个文件存在即不返回错误信息
	 * 输入参数：String ids
	 * 返回参数：错误信息
	 */
	@Override
	public String judgeFileIsExists(String ids) throws Exception {
		List<DocumentDO> documentList = hqlDao.getAllByHql("from DocumentDO where id in(" + StringUtils.formatIds(ids) + ")");
		String msg = "";
		// Returns "" if at least one listed file exists on disk. The error text comes back when no
		// rows match or when no file is found.
		if(StringUtils.isNotEmpty(documentList)) {
			boolean isExist = false;
			for (DocumentDO document : documentList) {
				File file=new File(Constant.UPLOADPATH + document.getAddress());
				if (file.exists()) {	// 存在一个即视为存在
					isExist = true;
					break;
				}
			}
			if(!isExist) {
				msg = "文件不存在！";
			}
		} else {
			msg = "文件不存在！";
		}
		return msg;
	}
	
	/** 
	 * 功能描述：下载文件
	 * 输入参数：String ids：文档ids
	 * 		     HttpServletResponse response
	 * 返回参数：错误信息，成功时为空字符串
	 */
	@Override
	public String download(String ids, HttpServletResponse response) throws Exception {
		// One id streams that file directly. More than one goes to downloadToZip; for example
		// "a,b" has size 2 and is zipped.
		List<String> idList = StringUtils.getListFromString(ids, ",");
		if(idList.size() <= 1) {
			DocumentDO document = this.get(idList.get(0));
			String fileName = document.getName();
			if(StringUtils.isNotEmpty(document.getExtendName())) {
				fileName += "." + document.getExtendName();
			}
			try {
				File file=new File(Constant.UPLOADPATH + document.getAddress());
				if(file.exists()) {
					FileInputStream fileInputStream = new FileInputStream(file);
					InputStream fis = new BufferedInputStream(fileInputStream);
					// The whole file is read into memory, then written to the response in one
					// call.
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					fis.close();
					// reset clears headers and buffered output set earlier, so only the download
					// headers below are sent.
					response.reset();
					response.setCharacterEncoding("UTF-8"); 
					response.addHeader("Content-Disposition", "document;filename=" + URLEncoder.encode(fileName, "UTF-8"));
					response.addHeader("Content-Length", String.valueOf(file.length()));
					OutputStream outputStream = new BufferedOutputStream(response.getOutputStream());
					response.setContentType("application/octet-stream");
					outputStream.write(buffer);
					outputStream.flush();
					// A null count is treated as 0, so the first download stores 1.
					document.setDownLoadCount(document.getDownLoadCount() == null ? 1 : document.getDownLoadCount() + 1);
					hqlDao.updateObject(document);
					String userId = ShiroUtils.getUserId();
					// A project dynamic is written only when the document has a project. The
					// operate record and the system record are always written.
					if(StringUtils.isNotEmpty(document.getProjectId())) {
						RecordUtils.savePjtDynamics(document.getProjectId(), RuleUtil.down + "", null, userId, document.getUeId(), "DOC", fileName);
					}
					RecordUtils.saveOperateRecord(document.getUeId(), "DOC", RuleUtil.down + "", "", userId);
					RecordUtils.saveSystemOperateRecord(userId, "DOWNLOAD", "DOC", null, fileName, null);
				} else {
					// A missing file returns a message and writes nothing to the response.
					return "文件不存在";
				}
			} catch (IOException ex) {
				// IOException is printed and the method still returns "".
				ex.printStackTrace();
			}
		} else {
			this.downloadToZip(ids, response);
		}
		return "";
	}
	
	/**
	 * Zips every listed document into one response named 文档.zip. Headers are set before the output
	 * stream is opened. Files missing on disk get no entry and are listed in the zip comment
	 * instead.
	 */
	public void downloadToZip(String ids, HttpServletResponse response) throws Exception {
		response.setContentType("application/x-msdownload");
		response.setHeader("Content-Disposition", "document;filename=" + URLEncoder.encode("文档.zip", "UTF-8"));
		String successStr = "", errorStr = "", rt = "\r\n";
		List<DocumentDO> documentList = hqlDao.getAllByHql("from DocumentDO where id in(" + StringUtils.formatIds(ids) + ")");
		ZipOutputStream zos = new ZipOutputStream(response.getOutputStream());
		String prefixUrl = Constant.UPLOADPATH;
		String fileName = "", fileNames = "";
		Set<String> entryNames = new HashSet<String>();
		String userId = ShiroUtils.getUserId();
		for (DocumentDO document : documentList) {
			fileName = document.getName();
			if(StringUtils.isNotEmpty(document.getExtendName())) {
				fileName += "." + document.getExtendName();
			}
			// Only documents with an extension are added to the batch record's name list.
			if(StringUtils.isNotEmpty(document.getExtendName())) {
				if(StringUtils.isEmpty(fileNames)) {
					fileNames = fileName;
				} else {
					fileNames += ", " + fileName;
				}
			}
			File file = new File(prefixUrl + document.getAddress());
			if (file.exists()) {
				successStr = successStr + fileName + rt;
				String entryName = fileName;
				// Set.add returns false for a name already used, so a suffix is tried until one is
				// free. For example, two "report.pdf" entries become report.pdf and report(1).pdf.
				// A third tries report.pdf, then report(1).pdf, and takes report(2).pdf.
				for (int i = 1; !entryNames.add(entryName); i++) {
					entryName = document.getName() + "(" + i + ")" + (StringUtils.isNotEmpty(document.getExtendName()) ? "." + document.getExtendName() : "");
				}
				zos.putNextEntry(new ZipEntry(entryName));
				FileInputStream fis = new FileInputStream(file);
				// The file is copied in 1024-byte chunks, so memory use does not grow with file
				// size.
				byte[] b = new byte[1024];
				int n = 0;
				
				while ((n = fis.read(b)) != -1) {
					zos.write(b, 0, n);
				}
				zos.flush();
				fis.close();
				if(StringUtils.isNotEmpty(document.getProjectId())) {
					RecordUtils.savePjtDynamics(document.getProjectId(), RuleUtil.down + "", null, userId, document.getUeId(), "DOC", fileName);
				}
				RecordUtils.saveOperateRecord(document.getUeId(), "DOC", RuleUtil.down + "", "", userId);
			} else {
				// Missing files are only collected for the comment, and the loop continues with
				// the next document.
				errorStr = errorStr + fileName + rt;
			}
			
		}
		// One batch record covers the whole request, written after the loop whether or not some
		// files failed.
		RecordUtils.saveSystemOperateRecord(userId, "BATCH_DOWNLOAD", "DOC", null, fileNames, null);
		String comment = "";
		// The comment lists the success section first, then a blank line, then the failure
		// section, each with one name per CRLF line.
		if (StringUtils.isNotEmpty(successStr)) {
			comment = comment + "下载成功的文件:" + rt + successStr;
		}
		if (StringUtils.isNotEmpty(errorStr)) {
			if (StringUtils.isNotEmpty(comment)) {
				comment = comment + rt;
			}
			comment = comment + "下载失败的文件:" + rt + errorStr;
		}
		// The comment must be set before close, because the zip comment is written as the archive
		// is finished.
		zos.setComment(comment);
		zos.flush();
		zos.close();
	}
	
	/** 
	 * 功能描述：获取多个文档名,多个时以‘,’分隔
	 * 输入参数：String ids：文档ids
	 * 返回参数：String 多个文档名
	 */
	@Override
	public String getDocNames(String ids) throws Exception {
		// Returns null for empty ids or no match. Otherwise names without extensions are joined
		// with ",".
		if(StringUtils.isEmpty(ids)) {
			return null;
		}
		List<String> nameList = hqlDao.getAllByHql("select name from DocumentDO where id in(" + StringUtils.formatIds(ids) + ")");
		if(StringUtils.isNotEmpty(nameList)) {
			return StringUtils.getStringFromList(nameList,",");
		}
		return null;
	}
	
	/** 
	 * 功能描述：保存或取消项目、需求、任务关联文档
	 * 输入参数：String objectId
	 * 		  String objectType
	 * 		  String selectIds
	 * 		  String delIds
	 * 返回参数：String 错误提示消息
	 */
	@Override
	public String saveOrDelLinkDoc(String objectId, String objectType, String selectIds, String delIds) throws Exception {
		// Returns "" only when there is nothing to do. Otherwise it links selectIds first, then
		// unlinks delIds, and returns null.
		if(StringUtils.isEmpty(selectIds) && StringUtils.isEmpty(delIds)) {
			return "";
		}
		String curUserId = ShiroUtils.getUserId();
		String ueId = "";
		// For "DOC" the ueId is read from the entity loaded via StringUtils.getEntityClass. For
		// other types the objectId itself is used as the ueId.
		if("DOC".equals(objectType)) {
			BaseEntity base = (BaseEntity) hqlDao.getObject(StringUtils.getEntityClass(objectType), objectId);
			ueId = base.getUeId();
		} else {
			ueId = objectId;
		}
		if(StringUtils.isNotEmpty(selectIds)) {
			List<DocumentDO> documentList = hqlDao.getAllByHql("from DocumentDO where id in(" + StringUtils.formatIds(selectIds) + ")");
			AttachmentDO attachment = null;
			List<AttachmentDO> attchmentList = new ArrayList<AttachmentDO>();
			List<String> documentNameList = new ArrayList<String>();
			for (DocumentDO document : documentList) {
				// One AttachmentDO per selected document. The size is cut to a whole number, for
				// example 1536.7 becomes 1536.0, and a null size becomes 0.0.
				attachment = new AttachmentDO(objectId, objectType, document.getName(), document.getExtendName(), document.getId(), 
						"", Double.valueOf(document.getFileSize() != null ? (double) document.getFileSize().intValue() : 0.0), "");
				attchmentList.add(attachment);
				documentNameList.add(document.getName() + (StringUtils.isNotEmpty(document.getExtendName()) ? "." + document.getExtendName() : ""));
			}
			hqlDao.saveOrUpdateObjectList(attchmentList);
			// Project links go to project dynamics and other types go to the operate record. A
			// system record with code "35" is always added.
			if("PJT".equals(objectType)) {
				RecordUtils.savePjtDynamics(ueId, RuleUtil.linkDoc + "", null, curUserId, null, "DOC", 
						StringUtils.getStringFromList(documentNameList, ", "));
			} else {
				RecordUtils.saveOperateRecord(ueId, objectType, RuleUtil.linkDoc + "", StringUtils.getStringFromList(documentNameList, ", "), curUserId);
			}
			RecordUtils.saveSystemOperateRecord(curUserId, "35", objectType, null, StringUtils.getStringFromList(documentNameList, ", "), null);
		}
		if(StringUtils.isNotEmpty(delIds)) {
			List<DocumentDO> documentList = hqlDao.getAllByHql("from DocumentDO where id in(" + StringUtils.formatIds(delIds) + ")");
			List<String> documentNameList = new ArrayList<String>();
			for (DocumentDO document : documentList) {
				documentNameList.add(document.getName() + (StringUtils.isNotEmpty(document.getExtendName()) ? "." + document.getExtendName() : ""));
			}
			// Removes only this object's attachment rows for the given documents; the DocumentDO
			// rows stay.
			hqlDao.executeByHql("delete from AttachmentDO where objectId = ? and docId in(" + StringUtils.formatIds(delIds) + ")", objectId);
			if("PJT".equals(objectType)) {
				RecordUtils.savePjtDynamics(ueId, RuleUtil.cancelLinkDoc + "", null, curUserId, null, "DOC", 
						StringUtils.getStringFromList(documentNameList, ", "));
			} else {
				RecordUtils.saveOperateRecord(ueId, objectType, RuleUtil.cancelLinkDoc + "", StringUtils.getStringFromList(documentNameList, ", "), curUserId);
			}
			// Unlinking uses RuleUtil.cancelLinkDoc as the system record action, while linking
			// uses "35".
			RecordUtils.saveSystemOperateRecord(curUserId, RuleUtil.cancelLinkDoc + "", objectType, null, StringUtils.getStringFromList(documentNameList, ", "), null);
		}
		return null;
	}
	
	/** 
	 * 功能描述：获取项目、需求、任务关联的文档ids
	 * 输入参数：String objectId
	 * 返回参数：String 关联文档的ids
	 */
	@Override
	public String getLinkDocIds(String objectId) throws Exception {
		// Only attachments with a non-empty docId are read. Their ids are joined with ",", and ""
		// is returned when there are none.
		List<String> linkDocIds = hqlDao.getAllByHql("select docId from AttachmentDO where objectId = ? and " + StringUtils.getNotEmptyConditionForSQL("docId"), new Object[]{objectId});
		if(StringUtils.isNotEmpty(linkDocIds)) {
			return StringUtils.getStringFromList(linkDocIds, ",");
		} else {
			return "";
		}
		
	}
	
}
