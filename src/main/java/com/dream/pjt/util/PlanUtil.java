package com.dream.pjt.util;

import java.util.List;

import com.dream.pjt.domain.MstNodeDO;

/**
 * <pre>
 * Description: completion and deviation of a project from its milestones (in their order)
 * </pre>
 */
public class PlanUtil {

	/**
	 * completion rate of the project: the mean of its milestones' completion rates
	 */
	public static int getProjectCopRate(List<MstNodeDO> mstList) {
		if (mstList.isEmpty()) {
			return 0;
		}
		int sum = 0;
		MstNodeDO prefix = null;
		for (MstNodeDO mst : mstList) {
			sum += PlanCalculateUtil.getMstCopRate(prefix, mst);
			prefix = mst;
		}
		return Math.round((float) sum / mstList.size());
	}

	/**
	 * deviation rate of the project: the largest deviation rate of its milestones
	 */
	public static int getProjectDevRate(List<MstNodeDO> mstList) {
		int devRate = 0;
		MstNodeDO prefixHasDate = null;
		for (MstNodeDO mst : mstList) {
			devRate = Math.max(devRate, PlanCalculateUtil.getMstDevRate(prefixHasDate, mst));
			if (mst.getPlanEndDate() != null) {
				prefixHasDate = mst;
			}
		}
		return devRate;
	}
}
