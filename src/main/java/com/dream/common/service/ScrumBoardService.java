package com.dream.common.service;

import java.util.List;

import com.dream.common.domain.ScrumBoardDO;

/**
 * <pre>
 * Description: columns of the scrum (task) board
 * </pre>
 */
public interface ScrumBoardService {

	List<ScrumBoardDO> getScrumBoardList(String objectType);
}
