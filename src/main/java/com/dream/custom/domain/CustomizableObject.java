package com.dream.custom.domain;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.springframework.jdbc.core.JdbcTemplate;

import com.dream.common.config.ApplicationContextRegister;
import com.dream.field.util.FieldUtil;

/**
 * <pre>
 * Description: the custom-field values of one record, kept in its en_&lt;type&gt;_ext table.
 * Each ext entity extends it; the custom columns are added to the table at run time
 * (FieldAddUtil), so their values are kept in a map, by column name.
 * </pre>
 */
@MappedSuperclass
public class CustomizableObject {

	@Id
	private String id;
	/** id of the record whose values these are */
	private String objectId;

	@Transient
	private Map<String, Object> customProperties = new HashMap<String, Object>();

	/** reads the custom and common field columns of the loaded row */
	@PostLoad
	protected void loadCustomProperties() {
		String table = getClass().getAnnotation(Table.class).name();
		Map<String, Object> row = ApplicationContextRegister.getBean(JdbcTemplate.class)
				.queryForMap("select * from " + table + " where id = ?", id);
		for (Map.Entry<String, Object> column : row.entrySet()) {
			if (FieldUtil.isCustomField(column.getKey())) {
				customProperties.put(column.getKey(), column.getValue());
			}
		}
	}

	public void setValueOfCustomField(String name, Object value) {
		customProperties.put(name, value);
	}

	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
