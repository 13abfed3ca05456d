package com.dream.platform.vo;

import com.dream.entity.domain.TypeDO;
import com.dream.field.domain.DataOptionDO;
import com.dream.system.domain.StatusDO;

/**
 * <pre>
 * Description: one choice of an import column (id and shown name)
 * </pre>
 */
public class ImportVo {

	private String id;
	private String name;

	public ImportVo(StatusDO status) {
		this.id = status.getId();
		this.name = status.getName();
	}

	public ImportVo(DataOptionDO option) {
		this.id = option.getId();
		this.name = option.getName();
	}

	public ImportVo(TypeDO type) {
		this.id = type.getId();
		this.name = type.getName();
	}

	/** a query row: id, name */
	public ImportVo(Object[] item) {
		this.id = item[0] == null ? null : String.valueOf(item[0]);
		this.name = item[1] == null ? null : String.valueOf(item[1]);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
