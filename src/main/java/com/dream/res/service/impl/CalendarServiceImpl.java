/*
 * Builds the data behind a calendar view and a resource-load table, with every query going through
 * the HQL DAO. getTaskOrScheduleList merges open tasks and recent schedules of the current user
 * and the given users into a JSON array of calendar events, with one color class per user.
 * saveResSchedule and removeResSchedule create, update or delete a single ScheduleDO.
 * getBodyDataList builds a table from date-range headers, weekday labels and per-user daily effort
 * rows. Those rows come either from planned tasks (type "PENDING") or from stored effort
 * statistics, and both paths add blank rows for matching users without data before passing the
 * rows to ResourceUtils.userDayEffortDeal.
 */
package com.dream.res.service.impl;

import com.dream.common.config.Constant;
import com.dream.common.dao.HqlDao;
import com.dream.common.utils.ConstantUtils;
import com.dream.common.utils.DateUtils;
import com.dream.common.utils.ShiroUtils;
import com.dream.common.utils.StringUtils;
import com.dream.common.utils.json.JSONArray;
import com.dream.common.utils.json.JSONObject;
import com.dream.res.domain.ScheduleDO;
import com.dream.res.service.CalendarService;
import com.dream.res.util.ResourceUtils;
import com.dream.res.vo.ResourceVO;
import com.dream.system.domain.UserDO;
import com.dream.task.domain.TskDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CalendarServiceImpl implements CalendarService {

   @Autowired
   private HqlDao hqlDao;

   /**
    * <p>Description:获取日历任务/ 计划数据</p>
    * @param userId
    * @param userList
    * @param type 需要显示（task/ schedule）
    * @return
    * @throws Exception
    */
   @Override
   public String getTaskOrScheduleList(String userId, List<UserDO> userList, String type) throws Exception {
      // Collects the IDs of the users in userList as one comma-separated string, which is later
      // joined after userId to build the owner filter.
      String memoryUserIds = "";
      Map<String, String> userBgColorMap = new HashMap<String, String>();// 用户颜色数据
      // The current user always gets bg-color1, and listed users get bg-color2, bg-color3 and so
      // on in list order, so the third listed user gets bg-color4. A listed user whose ID equals
      // userId replaces the current user's color.
      userBgColorMap.put(userId, "bg-color1");

      if(StringUtils.isNotEmpty(userList)) {
         int i=0;
         for(UserDO user : userList) {
            userBgColorMap.put(user.getId(), "bg-color" + (i+2));
            if(StringUtils.isNotEmpty(memoryUserIds)) {
               memoryUserIds = memoryUserIds + ",";
            }
            memoryUserIds = memoryUserIds + user.getId();
            i++;
         }
      }

      List<Object[]> taskList = new ArrayList<Object[]>();// 任务
      // With an empty userList this string keeps a trailing comma, for example "u1,", and is
      // passed to formatIds as it is.
      String newUserIds = userId + "," + memoryUserIds;
      // type is matched by substring, so a value such as "task,schedule" loads both kinds, while
      // an empty or null type produces no events.
      if(StringUtils.isNotEmpty(type)) {
         if(type.indexOf("task") > -1) {
            // The constant 'Y' in the seventh column marks task rows, and schedule rows carry 'N'
            // in the same position so the loop below can tell them apart. Only tasks in the four
            // listed statuses are returned.
            taskList = hqlDao.getAllByHql("select id, name, planStartDate, planEndDate, ownerId, remark, 'Y' from TskDO " +
               "where isValid = 'Y' and statusId in(?, ?, ?, ?) and ownerId in(" + StringUtils.formatIds(newUserIds) + ")", new java.lang.Object[]{
               TskDO.status_nr_id, TskDO.status_rn_id, TskDO.status_wa_id, TskDO.status_np_id});
         }
         if(type.indexOf("schedule") > -1) {
            // Schedules whose end date falls before the first day of the current month are left
            // out.
            List<Object[]> scheduleList = hqlDao.getAllByHql("select id, name, startDate, endDate, ownerId, remark, 'N' from ScheduleDO " +
               "where isValid = 'Y' and endDate >= ? and ownerId in(" + StringUtils.formatIds(newUserIds) + ")", new java.lang.Object[]{
               DateUtils.getFirstDayOfMonth(new Date())});
            taskList.addAll(scheduleList);
         }
      }

      JSONArray jsonArray = new JSONArray();
      if(StringUtils.isNotEmpty(taskList)) {
         JSONObject jsonObj = null;
         int i = 0;
         for(Object obj[] : taskList) {
            jsonObj = new JSONObject();
            jsonObj.put("id", obj[0]);
            jsonObj.put("title", obj[1]);
            // Tasks are rendered as date-only start and end values, while schedules use time
            // strings with ":00" appended as seconds.
            if(StringUtils.isEquals(Constant.VALID_Y, obj[6])) {
               jsonObj.put("start", DateUtils.getDateStr(DateUtils.getDate(obj[2])));
               jsonObj.put("end", DateUtils.getDateStr(DateUtils.getDate(obj[3])));
               jsonObj.put("isTask", Constant.VALID_Y);
            }else {
               jsonObj.put("start", DateUtils.getTimeStr(obj[2]) + ":00");
               jsonObj.put("end", DateUtils.getTimeStr(obj[3]) + ":00");
               jsonObj.put("isTask", Constant.VALID_N);
            }
            // isMy is Y only for events owned by userId itself, not for those of the other listed
            // users.
            if(StringUtils.isEquals(userId, obj[4])) {
               jsonObj.put("isMy", Constant.VALID_Y);
            }else {
               jsonObj.put("isMy", Constant.VALID_N);
            }

            // The owner ID picks the color class. Owners are limited by the query to newUserIds,
            // so they are normally in the map.
            jsonObj.put("className", userBgColorMap.get(obj[4]));
            jsonObj.put("antualTime", "");
            jsonObj.put("remark", obj[5]);
            jsonArray.addItem(jsonObj);
         }
      }
      return jsonArray.toString();
   }

   /**
    * <p>Description:保存日程安排数据</p>
    * @param id
    * @param eventName
    * @param eventTime
    * @param remark
    * @return 返回日程安排ID
    */
   @Override
   public String saveResSchedule(String id, String eventName, String eventTime, String remark) {
      Date startDate=null, endDate=null;
      String userId = ShiroUtils.getUserId();

      // eventTime is expected as "start - end", each part in yyyy-MM-dd HH:mm. An empty eventTime
      // leaves both dates null.
      if(StringUtils.isNotEmpty(eventTime)) {
         String[] eventArray = eventTime.split(" - ");
         startDate = DateUtils.getDate("yyyy-MM-dd HH:mm", eventArray[0]);
         endDate = DateUtils.getDate("yyyy-MM-dd HH:mm", eventArray[1]);
      }
      ScheduleDO resSchedule = null;
      // A non-empty id loads the stored schedule, overwrites its fields and stamps the modifier
      // with the current Shiro user. Otherwise a new ScheduleDO is built with the current user ID.
      if(StringUtils.isNotEmpty(id)) {// 修改
         resSchedule = (ScheduleDO)hqlDao.getObject(ScheduleDO.class, id);
         resSchedule.setName(eventName);
         resSchedule.setStartDate(startDate);
         resSchedule.setEndDate(endDate);
         resSchedule.setRemark(remark);
         resSchedule.setModifyId(userId);
         resSchedule.setModifyTime(new Date());
      }else {// 新增
         resSchedule = new ScheduleDO(eventName, userId, startDate, endDate, remark);
      }
      hqlDao.saveOrUpdateObject(resSchedule);
      // The ID is read only after saveOrUpdateObject has run on the entity.
      return resSchedule.getId();
   }

   /**
    * <p>Description:删除日程安排数据</p>
    * @param eventId
    */
   @Override
   public void removeResSchedule(String eventId) {
      hqlDao.removeObject(ScheduleDO.class, eventId);
   }

   /**
    * <p>Description:查询资源数据</p>
    * @param type
    * @param curUserId
    * @param deptIds
    * @param positionIds
    * @param userIds
    * @param dateScope
    * @return
    */
   @Override
   public List getBodyDataList(String type, String curUserId, String deptIds, String positionIds
      , String userIds, String dateScope) {
      List dataList = new ArrayList();
      // An empty range returns an empty list with neither headers nor effort rows.
      if(StringUtils.isEmpty(dateScope)) {
         return dataList;
      }

      // dateScope is "start - end" and each part is parsed with DateUtils.getDate's default
      // format.
      String[] dateArr = dateScope.split(" - ");
      Date startDate=DateUtils.getDate(dateArr[0]), endDate=DateUtils.getDate(dateArr[1]);
      List headerList = ResourceUtils.createDateHead(startDate, endDate);

      // The result keeps a fixed order that callers index by position: the first header element,
      // then the range headers, then the weekday labels, and the resource list last. If
      // createDateHead returns nothing, only the resource list is added.
      if(StringUtils.isNotEmpty(headerList)) {
         dataList.add(headerList.get(0));
         List dataScopeList = (List)headerList.get(1);// 获取日期头信息
         List dateList = (List)headerList.get(2);

         List dataScopeHeaderList = new ArrayList();
         List dateHeaderList = new ArrayList();
         if(StringUtils.isNotEmpty(dataScopeList)) {
            for(Object obj : dataScopeList) {
               Object[] objArr = (Object[])obj;
               // Each range entry is [start, end, extra] and becomes [formatted range text,
               // extra].
               dataScopeHeaderList.add(new Object[]{DateUtils.getDateScope((Date)objArr[0], (Date)objArr[1]), objArr[2]});
            }
            for(Object obj : dateList) {
               Date curDate = (Date)obj;
               // Day-of-week value 1 maps to Sunday, values 2 to 7 map to Monday through Saturday,
               // and 8 also maps to Sunday. Any other value adds no label, so this list can end up
               // shorter than dateList.
               int weekNum = DateUtils.getDayOfWeek(curDate);
               if(weekNum == 1) {
                  dateHeaderList.add("日");
               }else if(weekNum == 2) {
                  dateHeaderList.add("一");
               }else if(weekNum == 3) {
                  dateHeaderList.add("二");
               }else if(weekNum == 4) {
                  dateHeaderList.add("三");
               }else if(weekNum == 5) {
                  dateHeaderList.add("四");
               }else if(weekNum == 6) {
                  dateHeaderList.add("五");
               }else if(weekNum == 7) {
                  dateHeaderList.add("六");
               }else if(weekNum == 8) {
                  dateHeaderList.add("日");
               }
            }
         }
         dataList.add(dataScopeHeaderList);
         dataList.add(dateHeaderList);
      }

      List<ResourceVO> resourceList = null;// 处理循环数据
      // Only the exact value "PENDING" selects planned effort. Any other type, including null,
      // selects the recorded effort.
      if(StringUtils.isEquals("PENDING", type)) {// 计划
         resourceList = statisticPlanUserDayEffort(curUserId, userIds, positionIds, deptIds, startDate, endDate);
      }else {// Real 真实投入
         resourceList = statisticRealUserDayEffort(curUserId, userIds, positionIds, deptIds, startDate, endDate);
      }
      dataList.add(resourceList);
      return dataList;
   }

   /**
    * <p>Description:个人每日真实投入统计</p>
    * @param curUserId 用户ID
    * @param userIds 固定用户清单
    * @param positionIds 职位ID列表
    * @param departmentIds 组织ID列表
    * @param startDate
    * @param endDate
    * @return
    */
   public List<ResourceVO> statisticRealUserDayEffort(String curUserId, String userIds, String positionIds
      , String departmentIds, Date startDate, Date endDate) {
      StringBuffer hql = new StringBuffer();
      List param = new ArrayList();
      // Each row holds deptId, userId, workDay, summed effort, and a subquery count of tasks the
      // user reported on within the range. The subquery's two placeholders come first in the text,
      // so the dates are added twice: the first pair binds the subquery and the second pair binds
      // the workDay range. Reordering them would break the binding.
      hql.append(" select u.deptId, s.userId, s.workDay, sum(s.effort), (select count(1) from TskDO t where exists(select 1 from TskDayRptDO tr where tr.taskId = t.id and tr.reportDay >= ? and tr.reportDay <= ? and tr.creatorId = u.id))");
      hql.append(" from ResEffortStaDO s, UserDO u where s.userId=u.id");
      hql.append(" and s.workDay>=? and s.workDay<=?");
      param.add(startDate);
      param.add(endDate);
      param.add(startDate);
      param.add(endDate);

      if(StringUtils.isNotEmpty(userIds)) {
          hql.append(" and s.userId in (" + StringUtils.formatIds(userIds) + ")");
      }

      if(StringUtils.isNotEmpty(positionIds)) {
          hql.append(" and u.positionId in (" + StringUtils.formatIds(positionIds) + ")");
      }

      if(StringUtils.isNotEmpty(departmentIds)) {
          hql.append(" and u.deptId in (" + StringUtils.formatIds(departmentIds) + ")");
      }

      // Grouping gives one row per user per work day, sorted by department, user and day.
      hql.append(" group by u.deptId, s.userId, s.workDay");
      hql.append(" order by u.deptId, s.userId, s.workDay");
      List<Object[]> statList = hqlDao.getAllByHql(hql.toString(), param.toArray());

      // Users with at least one effort row are recorded here. Users who match the filters but have
      // no rows get a placeholder row appended after the sorted rows, so they still show up in the
      // table.
      Set statUsers = new HashSet();
      for(Object[] i : statList){
          statUsers.add(i[1]);
      }

      for(Object[] i : getUsersForStat(userIds, departmentIds, positionIds)){
          if(!statUsers.contains(i[1])){
              statList.add(i);
          }
      }

      List<ResourceVO> resourceList = ResourceUtils.userDayEffortDeal(statList, startDate, endDate);
      return resourceList;
   }

   private List<Object[]> getUsersForStat(String userIds, String departmentIds, String positionIds) {
      StringBuffer sb = new StringBuffer();
      // The rows are shaped like statistic rows, [deptId, userId, '', '', ''], so they can be
      // mixed into the same list. Only valid users are included, filtered by the same optional ID
      // lists.
      sb.append("select u.deptId, u.id, '', '', '' from UserDO u where u.isValid = 'Y'");
      List<Object[]> userList = null;

       if(StringUtils.isNotEmpty(userIds)) {
           sb.append(" and u.id in (" + StringUtils.formatIds(userIds) + ")");
       }

       if(StringUtils.isNotEmpty(positionIds)) {
           sb.append(" and u.positionId in (" + StringUtils.formatIds(positionIds) + ")");
       }

       if(StringUtils.isNotEmpty(departmentIds)) {
           sb.append(" and u.deptId in (" + StringUtils.formatIds(departmentIds) + ")");
       }

       sb.append(" order by u.deptId, u.id");
       userList = hqlDao.getAllByHql(sb.toString());
       return userList;
   }

   /**
    * <p>Description:个人每日计划投入统计</p>
    * @param curUserId 用户ID
    * @param userIds 固定用户清单
    * @param positionIds 职位ID列表
    * @param departmentIds 组织ID列表
    * @param startDate
    * @param endDate
    * @return
    */
   private List<ResourceVO> statisticPlanUserDayEffort(String curUserId, String userIds, String positionIds
      , String departmentIds, Date startDate, Date endDate) {
      StringBuffer hql = new StringBuffer();// 将数据加载到内存，分析日期时间，计算每个成员每天的投入时间
      // Loads only tasks that lie wholly inside the range: they start on or after startDate and
      // end before the day after endDate. Three statuses are accepted here, one fewer than the
      // calendar query uses.
      hql.append("from TskDO t where t.isValid = 'Y' and t.planStartDate >= ? and t.planEndDate < ? and t.statusId in(?, ?, ?)");
      List<TskDO> taskList = hqlDao.getAllByHql(hql.toString(), new Object[]{
         startDate, DateUtils.getAddDayDate(endDate, 1), TskDO.status_nr_id, TskDO.status_rn_id, TskDO.status_np_id});

      hql.setLength(0);
      // The valid users that match the filters. Only these users get their effort map stored
      // below.
      hql.append("select u.id from UserDO u where u.isValid = 'Y'");
      if(StringUtils.isNotEmpty(userIds)) {
          hql.append(" and u.id in (" + StringUtils.formatIds(userIds) + ")");
      }
      if(StringUtils.isNotEmpty(positionIds)) {
          hql.append(" and u.positionId in (" + StringUtils.formatIds(positionIds) + ")");
      }

      if(StringUtils.isNotEmpty(departmentIds)) {
          hql.append(" and u.deptId in (" + StringUtils.formatIds(departmentIds) + ")");
      }
       List<String> existsUserIdList = hqlDao.getAllByHql(hql.toString());

      // 计算日期中每个用户每天的工作量
      Map<String, Map<String, Float>> userEfforMap = new HashMap<String, Map<String, Float>>();// 用户每天的工作量
      Map<String, Integer> userTaskCountMap = new HashMap<String, Integer>();// Key1 用户ID,  Key2 数量
      if(StringUtils.isNotEmpty(taskList)) {
         int days=0, userCount=0, i=0;
         Float svgRemWorkload = (float)0;
         List<String> userIdList = new ArrayList<String>();
         Date curDate = null;
         String curDateStr = null;
         Map<String, Float> effortMap = null;
         Float effort = (float)0;
         for(TskDO tsk : taskList) {// 任务所有者和执行人，partin开始结束时间和日期，RemWorkload
            // The participants are the owner plus the comma-separated actors, so a user listed
            // twice receives two shares.
            userIdList.clear();
            userIdList.add(tsk.getOwnerId());
            if(StringUtils.isNotEmpty(tsk.getActorId())) {
               userIdList.addAll(StringUtils.getListFromString(tsk.getActorId(), ","));
            }
            // An empty remaining workload is treated as 0, which gives zero effort but still
            // counts the task.
            if(StringUtils.isEmpty(tsk.getRemWorkload())) {
               tsk.setRemWorkload((float)0);
            }
            days = DateUtils.getDays(tsk.getPlanStartDate(), tsk.getPlanEndDate());// 每天平均投入
            // The remaining workload is spread evenly over days and participants. For example, a
            // workload of 12 over 3 days with 2 participants gives 2 per person per day.
            svgRemWorkload = tsk.getRemWorkload() / days / userIdList.size();
            for(i=0; i<days; i++) {
               // Each task day is compared with startDate in "MAX" mode and keyed by its date
               // string, so shares from different tasks on the same day add up.
               curDate = DateUtils.getCompareDay(startDate, DateUtils.getAddDayDate(tsk.getPlanStartDate(), i), "MAX");
               curDateStr = DateUtils.getDateStr(curDate);
               for(String userId : userIdList) {
                  // An existing map gains this share on the day; otherwise a new map starts with
                  // this share. The map is only kept when the user is in existsUserIdList.
                  if(userEfforMap.containsKey(userId)) {// 每个用户日期中每天的任务
                     effortMap = userEfforMap.get(userId);
                     if(effortMap.containsKey(curDateStr)) {
                        effort = effortMap.get(curDateStr) + svgRemWorkload;
                     }else {
                        effort = svgRemWorkload;
                     }
                     effortMap.put(curDateStr, effort);
                  }else {
                     effortMap = new HashMap<String, Float>();
                     effortMap.put(curDateStr, svgRemWorkload);
                  }
                  if(existsUserIdList.contains(userId)) {
                      userEfforMap.put(userId, effortMap);
                  }
               }

            }
            // The task count grows for each participant of every loaded task, whether or not that
            // user passed the filters.
            for(String userId : userIdList) {
               if(userTaskCountMap.containsKey(userId)) {
                  userTaskCountMap.put(userId, userTaskCountMap.get(userId)+1);
               }else {
                  userTaskCountMap.put(userId, 1);
               }
            }
         }

      }
      List<Object[]> statList = new ArrayList<Object[]>();
      String[] keyArr = null;
      UserDO user = null;
       Set statUsers = new HashSet();
      // Flattens the map into rows [deptId, userId, day, effort, taskCount], the same shape as the
      // recorded-effort rows. Users are looked up through ConstantUtils, and the row order follows
      // HashMap iteration.
      for(String key : userEfforMap.keySet()) {
         statUsers.add(key);
         user = ConstantUtils.getUserById(key);
         Map<String, Float> effortMap = userEfforMap.get(key);
         for(String curDateStr : effortMap.keySet()) {
            statList.add(new Object[]{user.getDeptId(), user.getId(), DateUtils.getDate(curDateStr), effortMap.get(curDateStr), userTaskCountMap.get(user.getId())});
         }
      }

      // Pads the list in the same way as the recorded-effort path, adding placeholder rows for
      // filtered users without any planned effort.
      for(Object[] i : getUsersForStat(userIds, departmentIds, positionIds)){
          if(!statUsers.contains(i[1])){
              statList.add(i);
          }
      }

      // ResourceUtils turns the combined rows into ResourceVO entries over the requested range.
      List<ResourceVO> resourceList = ResourceUtils.userDayEffortDeal(statList, startDate, endDate);
      return resourceList;
   }

}
