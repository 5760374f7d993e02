/*
 * Serves the message-centre endpoints: each endpoint takes a string map of request values and gets
 * the user or account id from the injected QingContext. It then calls a lazily built MessageDomain
 * and turns either the result or any caught exception into response bytes through ResponseUtil.
 * The context, transaction manager and DB executor setters must run before the first endpoint
 * call, since the domain is built from them once and then cached. Paged listing walks backward one
 * month at a time until at least ten visible messages are gathered or the user's earliest send
 * date is reached.
 */
package com.dornemex.bos.qing.message;

import com.dornemex.bos.qing.behavior.impl.BehaviorService;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.message.domain.MessageDomain;
import com.dornemex.bos.qing.message.model.AppTypeEnum;
import com.dornemex.bos.qing.message.model.MessageLevelTypeEnum;
import com.dornemex.bos.qing.message.model.MessageReadFlagEnum;
import com.dornemex.bos.qing.message.model.OperTypeEnum;
import com.dornemex.bos.qing.message.model.ProductLineEnum;
import com.dornemex.bos.qing.message.model.vo.AbstractMessageDetailVO;
import com.dornemex.bos.qing.message.model.vo.BaseMessageDeailVO;
import com.dornemex.bos.qing.message.model.vo.MessageListVO;
import com.dornemex.bos.qing.message.model.vo.ProductLineSyncDataVO;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageManageService extends BehaviorService implements IDBAccessable, IQingContextable {

	/**
	 * Target size of one page. The loop only stops after a whole month has been added, so a page
	 * can hold more than ten messages.
	 */
	private static final int DEFAULT_QUERY_LENGTH = 10;

	private static final String PRIVATE_CLOUD = "privateCloud"; // 私有云标识
	
	/**
	 * Read once when the class loads. getIsFinishSyncToday uses it to look up the product line.
	 */
	public static final String QING_BEHAVIOR_PRODUCT_NAME =System.getProperty("qing.behavior.product.name");
	
	private IDBExcuter dbExcuter;

	private ITransactionManagement tx;
	
	private QingContext context;

	@Override
	public final void setQingContext(QingContext context) {
	  this.context = context;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	@Override
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}
	
	protected MessageDomain messageDomain;

	/**
	 * Built on first use from whatever context, tx and dbExcuter are set at that moment. Setter
	 * calls made after that do not reach the cached domain.
	 */
	private MessageDomain getMessageDomain() {
		if (this.messageDomain == null) {
			this.messageDomain = new MessageDomain(this.context, this.tx, this.dbExcuter);
		}
		return this.messageDomain;
	}

	/**
	 * 分页查询
	 * 
	 * @param params
	 * @return
	 */
	public byte[] queryMessageListByPage(Map<String, String> params) {
		// startDate and endDate are epoch-millisecond strings. A non-numeric value makes
		// Long.parseLong throw, and the catch below turns that into an error response.
		String startDateStr = params.get("startDate"); // 查询开始日期
		String endDateStr = params.get("endDate"); // 查询结束日期
		String messageType = params.get("messageType"); // 消息等级
		String searchContent = params.get("searchContent"); // 查询输入框内容
		String lastOrNextFlag = params.get("lastOrNextFlag"); // 是否有下月
		String appType = params.get("appType"); // APP
		String userId = this.context.getUserId(); //登录用户id

		try {
			MessageListVO resultVo = new MessageListVO();
			Date minSendDate = this.getMessageDomain().queryMinSendDate(userId);// 最小发送时间
			// A null earliest send date means the user has no messages, so the month walk is
			// skipped; it would otherwise dereference this date.
			if (minSendDate == null) {// 没有消息
				resultVo.setNoData(true);
				resultVo.setMessageDeailVoList(null);
				resultVo.setLastOrNextFlag(lastOrNextFlag);
				return ResponseUtil.output(new ResponseSuccessWrap(resultVo));
			}
			// Both calendars default to now. They are mutated in place by getBaseMessageDeailVos
			// and end up holding the last month window that was queried.
			Calendar endCalendar = Calendar.getInstance();
			Calendar startCalendar = Calendar.getInstance();
			/**
			 * 查询开始时间 没有传开始时间则是当前时间 传了开始是按传的来
			 */
			if (StringUtils.isNotEmpty(startDateStr)) {
				startCalendar.setTimeInMillis(Long.parseLong(startDateStr));
			}
			/**
			 * 查询结束时间 没有传结束时间则是当前时间 传了结束是按传的来
			 */
			if (StringUtils.isNotEmpty(endDateStr)) {
				endCalendar.setTimeInMillis(Long.parseLong(endDateStr));
			}
			List<BaseMessageDeailVO> messageDetailVoList = new ArrayList<BaseMessageDeailVO>();
			boolean isAllData = false;
			/**
			 * 获取数量为10的查询结果 查询不足十条时：每次向前查询一个月数据
			 * 已获取的数量达到10或者已经查询到最早的数据时，循环结束
			 */
			while ((CollectionUtils.isEmpty(messageDetailVoList) || messageDetailVoList.size() < DEFAULT_QUERY_LENGTH)
					&& !isAllData) {
				isAllData = getBaseMessageDeailVos(userId, minSendDate, endCalendar, startCalendar, messageDetailVoList,
						appType, messageType, searchContent, resultVo);
			}
			resultVo.setMessageDeailVoList(messageDetailVoList);
			// Returns the bounds of the last window, so the client can pass startDate back to
			// continue further into the past on the next page.
			resultVo.setStartDate(Long.toString(startCalendar.getTimeInMillis()));
			resultVo.setEndDate(Long.toString(endCalendar.getTimeInMillis()));
			resultVo.setLastOrNextFlag(lastOrNextFlag);
			return ResponseUtil.output(new ResponseSuccessWrap(resultVo));
		} catch (Exception e) {
			// Every endpoint catches Exception and encodes it as the response instead of throwing,
			// so callers always receive bytes.
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 获取基本消息数据
	 */
	private boolean getBaseMessageDeailVos(String userId, Date minSendDate, Calendar endDate, Calendar startDate,
			List<BaseMessageDeailVO> messageDetailVoList, String appType, String messageType, String searchContent,
			MessageListVO resultVo) throws AbstractQingIntegratedException, SQLException {
		boolean isAllData = false;
		// Each call moves the window back by exactly one month: the new end is the previous start,
		// so consecutive windows share their boundary and leave no gap.
		endDate.setTimeInMillis(startDate.getTimeInMillis()); // 截至时间为开始时间
		startDate.add(Calendar.MONTH, -1); // 开始时间向前推进一个月
		// 如果达到最小发送时间
		if (minSendDate.getTime() >= startDate.getTimeInMillis()) {
			startDate.setTimeInMillis(minSendDate.getTime());
			// 设置开始时间为最小发送时间,此次查询是最后一个月
			isAllData = true;
			// 已查询全部数据
			resultVo.setQueryAllData(true);
		}
		List<BaseMessageDeailVO> list = this.getMessageDomain().queryMessageListByDateRange(userId, startDate.getTime(),
				endDate.getTime(), appType, messageType);
		// 屏蔽掉由于数据中心权限导致的消息
		shieldSQMessages(appType, list);
		Date currentDate = new Date();
		boolean isSearchContentIsEmpty = StringUtils.isEmpty(searchContent);
		for (BaseMessageDeailVO baseMessageDeailVO : list) {
			// A message is skipped in two cases. One is when its effective date has passed and it
			// is still unread. The other is when a search text is given and the title does not
			// contain it, ignoring case: "Report" matches "monthly report".
			if (((baseMessageDeailVO.getEffectiveDate() != null
					&& baseMessageDeailVO.getEffectiveDate().getTime() < currentDate.getTime() // 生效时间小于当前时间
					&& !MessageReadFlagEnum.READ.getIsRead().equals(baseMessageDeailVO.getIsRead()))) // 且是未读状态的消息，不显示
					|| (!isSearchContentIsEmpty && baseMessageDeailVO.getMessageTitle().toLowerCase()
							.indexOf(searchContent.toLowerCase()) == -1)) { // 标题不包含搜索内容的消息，不显示
				continue;
			}
			messageDetailVoList.add(baseMessageDeailVO);
		}
		return isAllData;
	}

	/*
	 * 此处是消息中心特殊处理 应用类型为qing_modeler时，屏蔽掉数据中心公有空间授权/回收授权的消息
	 */
	private void shieldSQMessages(String appType, List<BaseMessageDeailVO> messages) {
		// Only for the qing_modeler app type; for any other value the list is left as it is.
		if (AppTypeEnum.qing_modeler.getAppType().equals(appType)) {
			Iterator<BaseMessageDeailVO> iterator = messages.iterator();
			// Removes through the iterator so the list can change during the walk without a
			// ConcurrentModificationException. The domain's list must therefore support removal.
			while (iterator.hasNext()) {
				BaseMessageDeailVO message = iterator.next();
				String content = message.getMessageContentStr();
				// Matches on the whole content string, compared to the enum constant names.
				if (OperTypeEnum.AUTH_PUBLIC_SQ.name().equals(content)
						|| OperTypeEnum.DEL_AUTH_PUBLIC_SQ.name().equals(content)) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * 查询未读消息的数量
	 * 
	 * @return
	 */
	public byte[] queryUnReadMessageCount(Map<String, String> params) {
		String userId = this.context.getUserId();
		try {
			return ResponseUtil
					.output(new ResponseSuccessWrap(this.getMessageDomain().queryUnReadMessageCount(userId)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 查询重要的未读消息
	 * 
	 * @return
	 */
	public byte[] queryImportantUnReadMessage(Map<String, String> params) {
		String userId = this.context.getUserId();
		try {
			// Only unread messages of the major level are returned, not all unread ones.
			return ResponseUtil.output(new ResponseSuccessWrap(this.getMessageDomain()
					.queryUnReadMessageDetailList(userId, MessageLevelTypeEnum.MAJOR_LEVEL.getMessageLevel())));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 删除消息
	 * 
	 * @param params
	 * @return
	 */
	public byte[] deleteMessage(Map<String, String> params) {
		String messageReceiverRelId = params.get("messageReceiverRelId");
		// The user id always comes from the context, never from the request map, and is passed
		// together with the receiver-relation id.
		String userId = this.context.getUserId();
		try {
			return ResponseUtil
					.output(new ResponseSuccessWrap(this.getMessageDomain().deleteMessage(messageReceiverRelId, userId)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 将消息置为已读
	 * 
	 * @param params
	 * @return
	 */
	public byte[] readMessage(Map<String, String> params) {
		String messageReceiverRelId = params.get("messageReceiverRelId");
		String messageId = params.get("messageId");
		String userId = this.context.getUserId();
		try {
			// Read and unread use the same domain call and differ only in the flag passed; the
			// response is TRUE whenever no exception is thrown.
			this.getMessageDomain().readMessage(messageId, messageReceiverRelId, userId, MessageReadFlagEnum.READ);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 将消息置为未读
	 * 
	 * @param params
	 * @return
	 */
	public byte[] messageToUnread(Map<String, String> params) {
		String messageReceiverRelId = params.get("messageReceiverRelId");
		String messageId = params.get("messageId");
		String userId = this.context.getUserId();
		try {
			this.getMessageDomain().readMessage(messageId, messageReceiverRelId, userId, MessageReadFlagEnum.UNREAD);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 清空所有消息
	 * 
	 * @param params
	 * @return
	 */
	public byte[] clearAllMessage(Map<String, String> params) {
		String userId = this.context.getUserId();
		try {
			this.getMessageDomain().clearAllMessage(userId);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 查询详细消息
	 * 
	 * @param params
	 * @return
	 */
	public byte[] queryMessageDetailById(Map<String, String> params) {
		String messageId = params.get("messageId");
		String messageReceiverRelId = params.get("messageReceiverRelId");
		String userId = this.context.getUserId();
		try {
			AbstractMessageDetailVO detailVo = this.getMessageDomain().queryMessageDetailById(messageId, messageReceiverRelId, userId);
			return ResponseUtil.output(new ResponseSuccessWrap(detailVo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 同步消息数据
	 * 
	 * @param params
	 * @return
	 */
	public byte[] syncMessageData(Map<String, String> params) {
		// Sync keys on the account id rather than the user id.
		String accountId = this.context.getAccountId(); // 账套id，使用租户标识
		String messageModelList = params.get("messageModelList");
		try {
			this.getMessageDomain().syncMessageData(accountId, messageModelList);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 查询完成今日同步
	 * 
	 * @param params
	 * @return
	 */
	public byte[] getIsFinishSyncToday(Map<String, String> params) {
		String accountId = this.context.getAccountId(); // 账套id，使用租户标识
		Date syncDate = new Date();
		try {
			ProductLineSyncDataVO productLineSyncDataVO = new ProductLineSyncDataVO();
			productLineSyncDataVO.setFinishSyncData(this.getMessageDomain().getIsFinishSyncToday(accountId, syncDate));
			ProductLineEnum productLineEnum = ProductLineEnum.getByProductName(QING_BEHAVIOR_PRODUCT_NAME);
			// The product line, cluster name and message server URL come from system properties. A
			// missing or empty clusterName falls back to the private-cloud marker.
			String clusterName = System.getProperty("clusterName");
			productLineSyncDataVO.setProductLine(productLineEnum.getPublishLine());
			productLineSyncDataVO.setClusterName(StringUtils.isEmpty(clusterName)?PRIVATE_CLOUD:clusterName);
			// The fixed URL is used only when the qing.message.serverurl property is not set.
			String cloudMessageUrl = SystemPropertyUtil.getString("qing.message.serverurl", "https://qing-message.example");
			productLineSyncDataVO.setCloudMessageUrl(cloudMessageUrl);
			productLineSyncDataVO.setAccountId(accountId);
			return ResponseUtil.output(new ResponseSuccessWrap(productLineSyncDataVO));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * 清除过期数据
	 * 
	 * @return
	 */
	public byte[] deleteMessageByRule(Map<String, String> params) {
		try {
			// Ignores the request map; which messages expire is decided entirely inside the
			// domain.
			this.getMessageDomain().deleteMessageByRule();
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.TRUE));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}

	}
}
