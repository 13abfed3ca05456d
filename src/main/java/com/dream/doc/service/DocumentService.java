package com.dream.doc.service;

import com.dream.doc.domain.DocumentDO;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartFile;

/**
 * 
 * @desc 文档服务接口
 */
public interface DocumentService {
	
	/** 
	 * 功能描述：获取文件实体
	 * 输入参数：String id：文档id
	 * 返回参数：DocumentDO doc:文档实体
	 */
	public DocumentDO get(String id);

	/** 
	 * 功能描述：保存文件实体
	 * 输入参数：DocumentDO doc：文档实体
	 * 返回参数：0保存成功，1保存失败
	 */
	public int saveOrUpdate(DocumentDO doc);
	
	/** 
	 * 功能描述：移除文件
	 * 输入参数：String ids：文档ids
	 * 返回参数：0移除成功，1移除失败
	 */
	public int remove(String ids);
	
	/** 
	 * 功能描述：文件上传至临时路径返回文件信息
	 * 输入参数：MultipartFile file
	 * 返回参数：文件信息
	 */
	public String upload(MultipartFile file) throws Exception;
	
	/** 
	 * 功能描述：判断文件是否存在，有一个文件存在即不返回错误信息
	 * 输入参数：String ids
	 * 返回参数：错误信息
	 */
	public String judgeFileIsExists(String ids) throws Exception;
	
	/** 
	 * 功能描述：下载文件
	 * 输入参数：String ids：文档ids
	 * 		     HttpServletResponse response
	 * 返回参数：错误信息，成功时为空字符串
	 */
	public String download(String ids, HttpServletResponse response) throws Exception;

	/** 
	 * 功能描述：获取多个文档名,多个时以‘,’分隔
	 * 输入参数：String ids：文档ids
	 * 返回参数：String 多个文档名
	 */
	public String getDocNames(String ids) throws Exception;
		
	/** 
	 * 功能描述：保存或取消项目、需求、任务关联文档
	 * 输入参数：String objectId
	 * 		  String objectType
	 * 		  String selectIds
	 * 		  String delIds
	 * 返回参数：String 错误提示消息
	 */
	public String saveOrDelLinkDoc(String objectId, String objectType, String selectIds, String delIds) throws Exception;
	
	/** 
	 * 功能描述：获取项目、需求、任务关联的文档ids
	 * 输入参数：String objectId
	 * 返回参数：String 关联文档的ids
	 */
	public String getLinkDocIds(String objectId) throws Exception;
	
}
