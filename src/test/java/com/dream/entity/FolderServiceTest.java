package com.dream.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.dream.SignedInBeanTest;
import com.dream.common.domain.Tree;
import com.dream.entity.domain.FolderDO;
import com.dream.entity.service.FolderService;

/**
 * The folder tree of the documents of a project, records filed in its folders (FolderService).
 */
class FolderServiceTest extends SignedInBeanTest {

	/**
	 * Every folder here is filed under this project, so the tree and select-list calls must be
	 * given it to see them.
	 */
	private static final String PROJECT = "svc1-folder-project";

	@Autowired
	FolderService folderService;

	@Test
	void filesRecordsInAFolderTree() {
		FolderDO specs = folder("svc1 specs", null), drafts = folder("svc1 drafts", null);
		FolderDO old = folder("svc1 old", specs.getId());
		// Starts a new request, so the reads below see the three saved folders as a later request
		// would.
		nextRequest();

		// a new folder comes first among its siblings; the tree nests the child under its parent
		assertEquals("svc1 drafts", folderService.get(specs.getId()).getPreName());
		Tree<FolderDO> root = folderService.getFolderList("DOC", "1", PROJECT);
		// Drafts was saved after specs yet is listed first, because a new folder goes before its
		// siblings.
		assertEquals(List.of("svc1 drafts", "svc1 specs"), texts(root.getChildren()));
		assertEquals(List.of("svc1 old"), texts(root.getChildren().get(1).getChildren()));

		// a folder is not offered as a target of itself nor of its children
		List<Tree<FolderDO>> targets = folderService.getFolderSelectList("DOC", drafts.getId(), specs.getId(), PROJECT);
		// Specs is the folder being moved and old is its child, so neither is offered; drafts is
		// the only target left.
		assertEquals(List.of("svc1 drafts"), texts(targets));
		// Drafts was passed as the selected id, so it comes back checked.
		assertTrue(targets.get(0).isChecked());

		// records filed in a folder go to its parent when it is removed
		folderService.moveFolder("svc1-doc-a,svc1-doc-b", old.getId(), PROJECT);
		// Remove answers the parent's id, which is where the two filed records end up.
		assertEquals(specs.getId(), folderService.remove(old.getId()));
		assertEquals(List.of(specs.getId(), specs.getId()),
				hqlDao.getAllByHql("select folderId from FolderRltDO where objectId in ('svc1-doc-a', 'svc1-doc-b')"));
		assertEquals(List.of("svc1 drafts", "svc1 specs"), texts(folderService.getFolderList2("DOC", "1", PROJECT)));
	}

	private FolderDO folder(String name, String parentId) {
		FolderDO folder = new FolderDO();
		folder.setName(name);
		folder.setParentId(parentId);
		folder.setObjectType("DOC");
		folder.setType("1");
		folder.setObjectId(PROJECT);
		folder.setIsValid("Y");
		// Saving answers 0; callers then read the new id from this same object.
		assertEquals(0, folderService.saveOrUpdate(folder));
		return folder;
	}

	private static List<String> texts(List<Tree<FolderDO>> trees) {
		return trees.stream().map(Tree::getText).collect(Collectors.toList());
	}
}
