package com.dream.pjt.util;

import java.util.Date;

import com.dream.common.utils.DateUtils;
import com.dream.pjt.domain.MstNodeDO;

/**
 * <pre>
 * Description: completion and deviation of a project's milestones, on work days
 * </pre>
 */
public class PlanCalculateUtil {

	/**
	 * completion rate of a milestone: 100 once reached; while its stage runs (since the previous milestone was
	 * reached, or since the milestone was made for the first one) the share of the stage's planned work days passed,
	 * at most 99; 0 before
	 */
	public static int getMstCopRate(MstNodeDO prefix, MstNodeDO mst) {
		if (mst.getRealEndDate() != null) {
			return 100;
		}
		Date start = prefix == null ? mst.getCreatedTime() : prefix.getRealEndDate();
		if (start == null || mst.getPlanEndDate() == null) {
			return 0;
		}
		int planDays = DateUtils.getWorkDays(start, mst.getPlanEndDate());
		if (planDays <= 0) {
			return 99;
		}
		return Math.min(99, DateUtils.getWorkDays(start, new Date()) * 100 / planDays);
	}

	/**
	 * deviation rate of a milestone: its late work days against the planned work days of its stage (from the planned
	 * end of the previous milestone with a date, or from when the milestone was made), in percent
	 */
	public static int getMstDevRate(MstNodeDO prefixHasDate, MstNodeDO mst) {
		Date start = prefixHasDate == null ? mst.getCreatedTime() : prefixHasDate.getPlanEndDate();
		if (start == null || mst.getPlanEndDate() == null) {
			return 0;
		}
		int planDays = Math.max(1, DateUtils.getWorkDayOffset(start, mst.getPlanEndDate()));
		return getMstDevDays(mst) * 100 / planDays;
	}

	/**
	 * late work days of a milestone: from its planned end to its real end (today while not reached), 0 when on time
	 */
	public static int getMstDevDays(MstNodeDO mst) {
		if (mst.getPlanEndDate() == null) {
			return 0;
		}
		Date end = mst.getRealEndDate() == null ? new Date() : mst.getRealEndDate();
		return Math.max(0, DateUtils.getWorkDayOffset(mst.getPlanEndDate(), end));
	}
}
