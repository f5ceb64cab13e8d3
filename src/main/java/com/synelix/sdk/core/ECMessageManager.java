/*
 * Implements both the chat and the group interfaces in one lazily created singleton. Group and
 * member operations become signed HTTP POST requests, while text messages, attachments and voice
 * recordings are handed to the core control manager, ECFileService and the record manager. Every
 * group call follows the same path: getCCPParameters signs a new parameter set,
 * AsyncECRequestRunner posts it, the reply string is fed to mBaseParser, and the listener is told
 * the parsed status or a locally built 170000 error. Sent text messages wait in preMessage, keyed
 * by message id, until onMessageSendReport removes them and reports to the listener stored by the
 * latest sendMessage call. The recording methods all lock mLocks, so start, stop and cancel calls
 * reach the record manager one at a time.
 */
package com.synelix.sdk.core;

import android.text.TextUtils;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.ECRecordException;
import com.synelix.sdk.im.ECAckType;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMatch;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECGroupOption;
import com.synelix.sdk.im.ECMediaMessage;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECMessageBody;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.ECVoiceMessageBody;
import com.synelix.sdk.im.ESpeakStatus;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.MessageParserImpl;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

/**
 * ECSDK IM消息与群组管理.
 * */
public class ECMessageManager implements ECChatManager, ECGroupManager {

	public static final String TAG = "ECSDK." + ECMessageManager.class.getSimpleName();
	
	/**
	 * ECMessageManager单例对象
	 * */
	private static volatile ECMessageManager sInstance;
	
	/**负责录音管理器对象**/
	private AudioRecordManager mRecordManager;
	
	/**等待发送回执的消息集合**/
	private HashMap<String, ECMessage> preMessage;
	
	/**IM消息回调**/
	private OnSendMessageListener mListener;
	
	/**操作锁**/
	Object mLocks = new Object();
	
	/**
	 * One parser instance serves every request. Each callback passes its own integer code as the
	 * first argument to doParser. A reply that throws while being parsed or cast ends in that
	 * operation's 170000 error helper.
	 */
	private BaseParser mBaseParser = new MessageParserImpl();
	
	/**
	 * Taken from ECDeviceControl once, in the constructor, and never looked up again. sendMessage
	 * asks it for the device state and hands it text messages.
	 */
	private ECControlManager mCoreManager;
	
	/***
	 * 获取ECMessageManager实例对象
	 * @return        ECMessageManager引用实例
	 * */
	protected static ECMessageManager getInstance() {
		// Double-checked creation. The unlocked test skips the lock once the instance exists. The
		// second test inside the lock stops two threads that both saw null from creating two
		// instances.
		if (null == sInstance) {
			synchronized (ECMessageManager.class) {
				if (null == sInstance) {
					sInstance = new ECMessageManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 初始化ECMessageManager
	 * */
	private ECMessageManager() {
		// The pending map starts empty. Only successful text sends in sendMessage fill it, keyed
		// by the id the control manager returns, and only onMessageSendReport empties it.
		preMessage = new HashMap<String, ECMessage>();
		// Both collaborators are fetched at construction. The recording methods still check
		// mRecordManager for null, and log and return instead of recording when it was not
		// provided.
		mRecordManager = ECDeviceControl.getInstance().getECRecordManager();
		mCoreManager = ECDeviceControl.getInstance().getControlManager();
	}
	
	
	/***
	 * Request to create a group operation
	 * @param group 
	 * @param listener
	 * */
	@Override
	public void createGroup(final ECGroup group, final OnCreatGroupListener listener) {
		
		// Every group method starts the same way: a URL built from the sub-account path, then a
		// signed set from getCCPParameters. getCCPParameters throws IllegalArgumentException
		// synchronously, before any request exists, when there is no user agent config.
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/CreateGroup");
		CCPParameters parameters = getCCPParameters();	
		
		parameters.add("name", group.getName());
		// Group type and permission are sent as decimal strings of their int values; name and
		// declared are sent as given.
		parameters.add("type", String.valueOf(group.getGroupType()));
		parameters.add("declared",group.getDeclare());
		
		//审核标识
		parameters.add("permission", String.valueOf(group.getPermission()));
		// The logged string includes the sig and Authorization entries that getCCPParameters
		// added.
		ECLog4Util.i(TAG, parameters.toString());
		
		// The request runs asynchronously. This method returns at once, and the outcome reaches
		// the caller only through the listener.
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				// A transport failure is reported with the same 170000 code as a parse failure. It
				// carries the exception message, which can be null.
				postCreateGroupError(listener, group, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					// Unlike the other group calls, the parser is given the caller's group object.
					// The callback then reads statusCode and statusMsg from that same object, so
					// the listener receives the caller's instance, not a new one.
					mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_CREATE_GROUP, new ByteArrayInputStream(result.getBytes()), group);
					
					// With a null listener the reply is still parsed, but nobody is notified.
					if (listener != null) {
						
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								//Post callback result
								
								listener.onCreatGroupComplete(new ECError(group.statusCode, group.statusMsg), group);
							}
						});
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postCreateGroupError(listener, group, e);
				}
			}
			
			private void postCreateGroupError(final OnCreatGroupListener listener, final ECGroup group, final Exception e) {
				if (listener != null) {
					// Builds the error eagerly with the fixed code 170000, then posts it through
					// postCallback only when a listener exists.
					final ECError error = new ECError(String.valueOf(170000), e.getMessage());
					postCallback(new Runnable() {
						
						@Override
						public void run() {
							//Post callback result
							listener.onCreatGroupComplete(error, group);
						}
					});
				}
			}
		});
		
	}
	/***
	 * Request to modify group operation
	 * @param group 
	 * @param listener
	 * */
	@Override
	public void modifyGroup(final ECGroup group, final OnModifyGroupListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/ModifyGroup");
		CCPParameters parameters = getCCPParameters();	
		
		parameters.add("name", group.getName());
		// modifyGroup names the target by groupId. Unlike createGroup, it sends no group type.
		parameters.add("groupId", group.getGroupId());
		parameters.add("declared", group.getDeclare());
		
		parameters.add("permission", String.valueOf(group.getPermission()));
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postModifyGroupError(listener, group, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					// The reply is parsed into a separate Response. The group passed in goes back
					// to the listener untouched on success and on error.
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_MODIFY_GROUP, new ByteArrayInputStream(result.getBytes()));
					
					if (listener != null) {
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								//Post callback result
								listener.onModifyGroupComplete(new ECError(response.statusCode, response.statusMsg), group);
							}
						});
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postModifyGroupError(listener, group, e);
				}
			}
			
			/**
			 * Post 异常错误回调
			 * @param listener
			 * @param group
			 * @param e
			 * */
			private void postModifyGroupError(final OnModifyGroupListener listener, final ECGroup group, final Exception e) {
				if (listener != null) {
					final ECError error = new ECError(String.valueOf(170000), e.getMessage());
					postCallback(new Runnable() {
						
						@Override
						public void run() {
							//Post callback result
							listener.onModifyGroupComplete(error, group);
						}
					});
				}
			}
			
		});
		
	}
	
	/***
	 * Request to delete group operation
	 * @param belong 
	 * @param listener
	 * */
	@Override
	public void deleteGroup(final String belong, final OnDeleteGroupListener listener) {
		
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/DeleteGroup");
		CCPParameters parameters = getCCPParameters();
		
		// The same id string is handed back to the listener in both the success and the error
		// callbacks.
		parameters.add("groupId", belong);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postDeleteGroupError(listener, belong, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_DELETE_GROUP, new ByteArrayInputStream(result.getBytes()));
					
					if (listener != null) {
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								//Post callback result
								listener.onDeleteGroupComplete(new ECError(response.statusCode, response.statusMsg), belong);
							}
						});
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postDeleteGroupError(listener, belong, e);
				}
			}
			
			/**
			 * Post 异常错误回调
			 * @param listener
			 * @param groupId
			 * @param e
			 * */
			private void postDeleteGroupError(final OnDeleteGroupListener listener, final String groupId, final Exception e) {
				if (listener != null) {
					final ECError error = new ECError(String.valueOf(170000), e.getMessage());
					postCallback(new Runnable() {
						
						@Override
						public void run() {
							//Post callback result
							listener.onDeleteGroupComplete(error, groupId);
						}
					});
				}
			}
			
		});
		
		
	}
	
	/***
	 * 拉取公共群组列表
	 * @param lastUpdateTime 指定时间获取更新群组列表
	 * @param listener
	 * */
	@Override
	public void getAllPublicGroups(String lastUpdateTime, final OnGetAllPublicGroupsListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/GetPublicGroups");
		CCPParameters parameters = getCCPParameters();
		
		// lastUpdateTime is passed through unchecked, as given by the caller.
		parameters.add("lastUpdateTime", lastUpdateTime);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postGetAllPublicGroupsError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					// Code 920103 is also used by searchPublicGroups and queryOwnGroups. All three
					// replies are read the same way and delivered as response.getDataList().
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(result.getBytes()));
					if (listener != null) {
						postCallback(new Runnable() {
							@Override
							public void run() {
								//Post callback result
								List list = (List) response.getDataList();
								listener.onGetAllPublicGroupsComplete(new ECError(response.statusCode, response.statusMsg), list);
							}
						});
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postGetAllPublicGroupsError(listener, e);
				}
			}
			
			private void postGetAllPublicGroupsError(final OnGetAllPublicGroupsListener listener, final Exception e) {
				if (listener != null) {
					final ECError error = new ECError(String.valueOf(170000), e.getMessage());
					postCallback(new Runnable() {
						
						@Override
						public void run() {
							//Post callback result
							listener.onGetAllPublicGroupsComplete(error, null);
						}
					});
				}
			}
			
		});
		
	}
	
	/**
	 * 搜索公共群组
	 * @param match 搜索匹配条件
	 * @param listener
	 * */
	@Override
	public void searchPublicGroups(ECGroupMatch match, final OnSearchPublicGroupsListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/SearchPublicGroups");
		CCPParameters parameters = getCCPParameters();
		
		// Both the group id and the name from the match object are sent, whether or not either is
		// set.
		parameters.add("groupId", match.getGroupId());
		parameters.add("name", match.getName());
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postSearchPublicGroupsError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(result.getBytes()));
					if (listener != null) {
						postCallback(new Runnable() {
							@Override
							public void run() {
								//Post callback result
								List list = (List) response.getDataList();
								listener.onSearchPublicGroupsComplete(new ECError(response.statusCode, response.statusMsg), list);
							}
						});
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postSearchPublicGroupsError(listener, e);
				}
				
			}
			
			private void postSearchPublicGroupsError(final OnSearchPublicGroupsListener listener, final Exception e) {
				// This helper builds the error before checking the listener, unlike createGroup's.
				// The outcome is the same: nothing is posted for a null listener.
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				if (listener != null) {
					postCallback(new Runnable() {
						@Override
						public void run() {
							//Post callback result
							listener.onSearchPublicGroupsComplete(error, null);
						}
					});
				}
			}
		});
		
	}
	
	/**
	 * 获取群组详细信息
	 * @param id 群组ID
	 * @param listener
	 * */
	@Override
	public void getGroupDetail(final String id, final OnGetGroupDetailListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/QueryGroupDetail");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postGetGroupDetailError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUP_INFO, new ByteArrayInputStream(result.getBytes()));
					// The parser result is cast to ECGroup. A different Response type throws
					// ClassCastException, which the catch below reports as 170000. setGroupId
					// stamps the requested id onto the group, so the listener always sees the id
					// it asked for.
					final ECGroup group = (ECGroup)response;
					group.setGroupId(id);
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							// Here the null check sits inside the runnable, so a runnable is
							// posted even when no listener exists.
							if (listener != null) {
								listener.onGetGroupDetailComplete(new ECError(response.statusCode, response.statusMsg), group);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postGetGroupDetailError(listener, e);
				}
			}
			
			private void postGetGroupDetailError(final OnGetGroupDetailListener listener, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					@Override
					public void run() {
						//Post callback result
						if (listener != null) {
							listener.onGetGroupDetailComplete(error, null);
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * 申请加入群组 
	 * @param id  申请加入群组Id
	 * @param declared 审核备注
	 * @param listener
	 * */
	@Override
	public void joinGroup(final String id, String declared, final OnJoinGroupListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/JoinGroup");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		parameters.add("declared", declared);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postJoinGroupError(listener, id, e);
			}
			
			@Override
			public void onComplete(String result) {
				try {
					// Code 900000 is shared by join, invite, member removal, quit, card change,
					// forbid, both acknowledgements and the message option. All of them report
					// only a status, never parsed data.
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onJoinGroupComplete(new ECError(response.statusCode, response.statusMsg), id);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postJoinGroupError(listener, id, e);
				}
			}
			
			private void postJoinGroupError(final OnJoinGroupListener listener, final String groupId, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						
						if (listener != null) {
							listener.onJoinGroupComplete(error, groupId);
						}
					}
				});
				
			}
			
		});
	}
	
	
	/**
	 * 邀请加入群组
	 * @param id   邀请加入的群组id
	 * @param declared 审核备注
	 * @param members 被邀请人列表
	 * @param confirm 审核标识
	 * @param listener
	 * */
	@Override
	public void inviteJoinGroup(final String id, String declared, final String[] members, int confirm,
			final OnInviteJoinGroupListener listener) {

		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/InviteJoinGroup");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		parameters.add("declared", declared);
		parameters.add("confirm", String.valueOf(confirm));
		
		
		// Members are sent as a text fragment of member elements, one per line. For {"a","b"} the
		// value is "\t<member>a</member>\r\n\t<member>b</member>\r\n". An empty array sends an
		// empty string. A null array throws NullPointerException here, before any request.
		StringBuffer memberbuf = new StringBuffer();
		for(int i = 0; i < members.length; i++) {
			
			memberbuf.append("\t<member>");
			memberbuf.append(members[i]);
			memberbuf.append("</member>\r\n");
		}
		parameters.add("members", memberbuf.toString());
		
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				// The original members array is handed back to the listener on both paths, so the
				// caller can match the result to its request.
				postInviteJoinGroupError(listener, id, members, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onInviteJoinGroupComplete(new ECError(response.statusCode, response.statusMsg), id, members);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postInviteJoinGroupError(listener, id, members, e);
				}
			}
			
			private void postInviteJoinGroupError(final OnInviteJoinGroupListener listener, final String groupId, final String[] memberList, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onInviteJoinGroupComplete(error, groupId, memberList);
						}
					}
				});
			}
			
		});
	}
	
	/**
	 * 从群组删除成员
	 * @param id   删除群组id
	 * @param delMembers 删除成员列表
	 * @param listener
	 * */
	@Override
	public void deleteGroupMembers(final String id, final String[] delMembers, final OnDeleteGroupMembersListener listener) {
	
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/DeleteGroupMember");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		
		// Uses the same one-element-per-line member fragment as inviteJoinGroup, with the same
		// empty and null behaviour.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < delMembers.length; i++) {
			
			buf.append("\t<member>");
			buf.append(delMembers[i]);
			buf.append("</member>\r\n");
		}
		parameters.add("members", buf.toString());
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postDeleteGroupMembersError(listener, id, delMembers, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onDeleteGroupMembersComplete(new ECError(response.statusCode, response.statusMsg),id, delMembers);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postDeleteGroupMembersError(listener, id, delMembers, e);
				}
			}
			
			private void postDeleteGroupMembersError(final OnDeleteGroupMembersListener listener, final String groupId, final String[] memberList, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onDeleteGroupMembersComplete(error, groupId, memberList);
						}
					}
				});
			}
			
		});
	}
	
	@Override
	public void quitGroup(final String id, final OnQuitGroupListener listener) {

		
		// Only the group id is sent; the leaving user is carried by the signing fields.
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Group/LogoutGroup");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postQuitGroupError(listener, id, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								
								listener.onQuitGroupMembersComplete(new ECError(response.statusCode, response.statusMsg), id);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postQuitGroupError(listener, id, e);
				}
			}
			
			// This helper calls the listener directly instead of through postCallback. On failure
			// the listener runs on whichever thread delivered the error, while success still
			// arrives through postCallback.
			private void postQuitGroupError(final OnQuitGroupListener listener, final String groupId, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				if (listener != null) {
					listener.onQuitGroupMembersComplete(error, groupId);
				}
			}
			
		});
		
	}
	
	
	/***
	 * 修改成员名片
	 * @param modifyMember
	 * @param listener
	 * */
	@Override
	public void modifyMemberCard(final ECGroupMember modifyMember, final OnModifyMemberCardListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/ModifyCard");
		CCPParameters parameters = getCCPParameters();
		
		// voipAccount names the member and belong names the group. The display name, tel, mail and
		// remark fields are sent as they stand on the member object.
		parameters.add("voipAccount", modifyMember.getVoipAccount());
		parameters.add("display", modifyMember.getDisplayName());
		parameters.add("tel", modifyMember.getTel());
		parameters.add("mail", modifyMember.getEmail());
		parameters.add("remark", modifyMember.getRemark());
		parameters.add("belong", modifyMember.getBelong());
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postModifyMemberCardError(listener, modifyMember, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								
								// The caller's member object is returned as is; the reply
								// contributes only its status.
								listener.onModifyMemberCardComplete(new ECError(response.statusCode, response.statusMsg), modifyMember);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postModifyMemberCardError(listener, modifyMember, e);
				}
				
			}
			
			private void postModifyMemberCardError(final OnModifyMemberCardListener listener,final ECGroupMember member, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onModifyMemberCardComplete(error, member);
						}
					}
				});
			}
			
		});
	}
	
	
	/***
	 * @param voip  查找成员Voip
	 * @param groupId  群组ID
	 * @param listener
	 * */
	@Override
	public void queryMemberCard(final String voip, final String groupId, final OnQueryMemberCardListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/QueryCard");
		CCPParameters parameters = getCCPParameters();
		
		// The group goes as belong and the looked-up account as other, matching the field names
		// modifyMemberCard uses.
		parameters.add("belong", groupId);
		parameters.add("other", voip);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postQueryMemberCardError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUPCARD, new ByteArrayInputStream(result.getBytes()));
					// The parser result is cast to ECGroupMember, and a mismatch lands in the
					// 170000 path. belong and voip are then written from the request arguments, so
					// the listener's member always carries the ids that were queried.
					final ECGroupMember groupMember = (ECGroupMember)response;
					groupMember.setBelong(groupId);
					groupMember.setVoipAccount(voip);
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								
								listener.onQueryMemberCardComplete(new ECError(response.statusCode, response.statusMsg), groupMember);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postQueryMemberCardError(listener, e);
				}
			}
			
			private void postQueryMemberCardError(final OnQueryMemberCardListener listener, final Exception e) {
				
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryMemberCardComplete(error, null);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void queryGroupMembers(final String id, final OnQueryGroupMembersListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/QueryMember");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", id);
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postQueryGroupMembersError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
								
				try {
					
					// 920106 is used only here, and its reply is expected to hold a list of
					// ECGroupMember.
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUP_MEMBERS, new ByteArrayInputStream(result.getBytes()));
					final List<ECGroupMember> groupMembers = (List<ECGroupMember>) response.getDataList();
					// Each returned member is stamped with the requested group id. A null list
					// skips the loop and reaches the listener as null with the parsed status.
					if (groupMembers != null) {
						
						for(ECGroupMember gm : groupMembers) {
							gm.setBelong(id);
						}
					}
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								
								listener.onQueryGroupMembersComplete(new ECError(response.statusCode, response.statusMsg), groupMembers);
							}
						}
						
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postQueryGroupMembersError(listener, e);
				}
			}
			
			private void postQueryGroupMembersError(final OnQueryGroupMembersListener listener, final Exception e) {
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryGroupMembersComplete(error, null);
						}
					}
				});
			}
		});
	}
	
	
	@Override
	public void queryOwnGroups(final OnQueryOwnGroupsListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/QueryGroup");
		CCPParameters parameters = getCCPParameters();
		
		// The current user's sid from the user agent config is sent as asker. This is the only
		// group call that adds a config value besides the signing fields.
		parameters.add("asker", getUserAgentConfig().getSid());
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postQueryOwnGroupsError(listener, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(result.getBytes()));
					// The unchecked cast only relabels the list. A wrong element type would
					// surface later, in the listener, not here.
					final List<ECGroup> groups = (List<ECGroup>)response.getDataList();
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								
								listener.onQueryOwnGroupsComplete(new ECError(response.statusCode, response.statusMsg), groups);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postQueryOwnGroupsError(listener, e);
				}
				
				
			}
			
			private void postQueryOwnGroupsError(final OnQueryOwnGroupsListener listener, final Exception e) {
				
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onQueryOwnGroupsComplete(error, null);
						}
					}
				});
			}
			
		});
		
	}
	
	@Override
	public void forbidMemberSpeakStatus(final String belong, final String forbidMember, ESpeakStatus speakStatus,
			final OnForbidMemberSpeakStatusListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/ForbidSpeak");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", belong);
		parameters.add("member", forbidMember);
		// The speak status is sent as its integer operation value. A null speakStatus throws
		// NullPointerException synchronously, before the request starts.
		parameters.add("operation", String.valueOf(speakStatus.getOperation()));
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postForbidMemberSpeakStatusError(listener, belong, forbidMember, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onForbidMemberSpeakStatusComplete(new ECError(response.statusCode, response.statusMsg), belong, forbidMember);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postForbidMemberSpeakStatusError(listener, belong, forbidMember, e);
				}
			}
			
			private void postForbidMemberSpeakStatusError(final OnForbidMemberSpeakStatusListener listener, 
					final String groupId, final String member, final Exception e) {
				
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onForbidMemberSpeakStatusComplete(error, groupId, member);
						}
					}
				});
			}
		});
	}
	
	@Override
	public void ackJoinGroupRequest(final String belong, final String beJoinMember,
			ECAckType ackType, final OnAckJoinGroupRequestListener listener) {
	
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/AskJoin");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", belong);
		// asker is the member whose join request is being answered. The answer is sent as
		// ackType's integer confirm value.
		parameters.add("asker", beJoinMember);
		parameters.add("confirm", String.valueOf(ackType.getConfirm()));
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postAckJoinGroupRequestError(listener, belong, beJoinMember, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onAckJoinGroupRequestComplete(new ECError(response.statusCode, response.statusMsg), belong, beJoinMember);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postAckJoinGroupRequestError(listener, belong, beJoinMember, e);
				}
				
			}
			
			private void postAckJoinGroupRequestError(final OnAckJoinGroupRequestListener listener, 
					final String groupId, final String member, final Exception e) {
				
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onAckJoinGroupRequestComplete(error, groupId, member);
						}
					}
				});
			}
		});
		
	}
	
	@Override
	public void ackInviteJoinGroupRequest(final String belong, ECAckType ackType,
			final OnAckInviteJoinGroupRequestListener listener) {

		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/InviteGroup");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", belong);
		// Only the group id and the confirm value are sent besides the signing fields.
		parameters.add("confirm", String.valueOf(ackType.getConfirm()));
		
		ECLog4Util.i(TAG, parameters.toString());
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postAckInviteJoinGroupRequestError(listener, belong, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onAckInviteJoinGroupRequestComplete(new ECError(response.statusCode, response.statusMsg), belong);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postAckInviteJoinGroupRequestError(listener, belong, e);
				}
			}
			
			private void postAckInviteJoinGroupRequestError(final OnAckInviteJoinGroupRequestListener listener, 
					final String groupId, final Exception e) {
				
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				postCallback(new Runnable() {
					
					@Override
					public void run() {
						if (listener != null) {
							listener.onAckInviteJoinGroupRequestComplete(error, groupId);
						}
					}
				});
			}
		});
	}
	
	
	/**
	 * 群组消息接受设置
	 * @param option 设置
	 * @param listener
	 * */
	@Override
	public void setGroupMessageOption(ECGroupOption option, final OnSetGroupMessageOptiOnListener listener) {
		StringBuilder sb = Constants.buildSubAccountAuthUrl("Member/SetGroupMsg");
		CCPParameters parameters = getCCPParameters();
		
		parameters.add("groupId", option.getGroupId());
		parameters.add("rule", String.valueOf(option.getRule()));
		
		ECLog4Util.i(TAG, parameters.toString());
		
		// The group id is copied into a final local, so the inner listener can report it in both
		// callbacks without keeping the option object.
		final String belong = option.getGroupId();
		
		AsyncECRequestRunner.requestAsyncByHttpPost(sb.toString(), parameters, new InnerRequestListener() {
			
			@Override
			public void onECRequestException(final CCPException e) {
				
				e.printStackTrace();
				
				postSetGroupMessageOptionError(listener, belong, e);
			}
			
			@Override
			public void onComplete(String result) {
				
				try {
					final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(result.getBytes()));
					
					postCallback(new Runnable() {

						@Override
						public void run() {
							
							if (listener != null) {
								listener.onSetGroupMessageOptiOnComplete(new ECError(response.statusCode, response.statusMsg), belong);
							}
						}
					});
				} catch (Exception e) {
					
					e.printStackTrace();
					
					postSetGroupMessageOptionError(listener, belong, e);
				}
				
			}
			
			private void postSetGroupMessageOptionError(final OnSetGroupMessageOptiOnListener listener, final String groupId,
					final Exception e) {
				
				// As in quitGroup, the error path calls the listener directly instead of posting
				// it through postCallback.
				final ECError error = new ECError(String.valueOf(170000), e.getMessage());
				if (listener != null) {
					listener.onSetGroupMessageOptiOnComplete(error, groupId);
				}
			}
			
		});
	
	}
	
	/**
	 * 发送IM消息
	 * @param preSendMsg 待发送IM消息体
	 * @param listener
	 * */
	@Override
	public void sendMessage(final ECMessage preSendMsg, final OnSendMessageListener listener) {
		
		// A null message or a null recipient is logged and dropped with no callback. mListener
		// keeps its previous value, because the assignment comes after this check.
		if (preSendMsg == null || preSendMsg.getTo() == null) {
			ECLog4Util.e(TAG, "send ECMessage is " + preSendMsg);
			return;
		}
		
		// mListener is overwritten on every accepted call. Delivery reports for earlier messages
		// therefore go to the most recent listener.
		mListener = listener;
		
		ECMessage.Type msgType = preSendMsg.getType();
		final int errorCode;
		// The status becomes SENDING before the type dispatch. Attachment messages and unknown
		// types leave here marked SENDING, and rejected text messages keep it until the failure
		// branch sets FAILED.
		preSendMsg.setMsgStatus(ECMessage.MessageStatus.SENDING);
		if(msgType == ECMessage.Type.TXT) {
		
			ECMessageBody msgBody = preSendMsg.getBody();
			if(!(msgBody instanceof ECTextMessageBody)) {
				// A TXT message whose body is another type throws synchronously, with its status
				// already set to SENDING.
				throw new IllegalArgumentException("ECMessage hsn't ECTextMessageBody .");
			}
			
			ECTextMessageBody txtMsgBody = ((ECTextMessageBody)msgBody);
			
			// When the device is not ONLINE the message fails with 170003 without any send
			// attempt.
			if(ECDevice.ECDeviceState.ONLINE == mCoreManager.getDeviceState()) {
				
				// The limit is on encoded bytes from getBytes() in the default charset, not on
				// characters. With UTF-8, 700 Chinese characters take 2100 bytes and fail with
				// 170001, while 2000 ASCII characters take exactly 2000 bytes and pass.
				if(txtMsgBody.getMessage().getBytes().length > 2000) {
					//单聊消息最大字节数为2000
					errorCode = 170001;
				} else if(!TextUtils.isEmpty(preSendMsg.getUserData()) && preSendMsg.getUserData().getBytes().length > 255) {
					// User data over 255 bytes fails with the same 170001. Null or empty user data
					// skips this check.
					errorCode = 170001;
				} else {
					// The control manager sends the message and returns its id. That id, not a
					// local one, becomes the key that delivery reports are matched against.
					String msgId = mCoreManager.sendTextMessage(preSendMsg.getTo(), txtMsgBody.getMessage(), 
							preSendMsg.getUserData(), listener);
					
					preSendMsg.setMsgStatus(ECMessage.MessageStatus.SENDING);
					preSendMsg.setMsgId(msgId);
					// Recording the message lets onMessageSendReport find it when the report
					// arrives. An id already in the map is replaced, so only the newer message
					// gets that report.
					preMessage.put(msgId, preSendMsg);
					errorCode = 0;
				}
			} else {
				errorCode = 170003;
			}
			
		} else if (msgType == ECMessage.Type.FILE || msgType == ECMessage.Type.IMAGE || msgType == ECMessage.Type.VOICE) {
			
			/**
			 * 附件消息发送
			 * */
			
			ECFileService.postFileMessageRequest(preSendMsg, listener);
			
			// Attachments leave through ECFileService with the same listener. They are never added
			// to preMessage, so onMessageSendReport does not handle them.
			return;
		} else {
			
			// An unknown type gets no callback, and its status stays SENDING.
			ECLog4Util.e(TAG, "handle unkown message type. " + preSendMsg.getType());
			
			return;
		}
		
		
		// Only the text branch reaches here. errorCode is final, so every path above assigns it
		// exactly once, and 0 means the message was handed off.
		if(errorCode != 0) {
			
			//返回失败回调
			final String msgId = IMNativeObject.getUniqueID();
			preSendMsg.setMsgStatus(ECMessage.MessageStatus.FAILED);
			preSendMsg.setMsgId(msgId);
			
			// The failure callback is delayed by 500 ms on the UI handler. sendMessage has
			// therefore always returned before the listener runs, even for immediate rejections.
			ECHandlerHelper.postDelayedRunnOnUI(new Runnable() {

				@Override
				public void run() {
					if(listener != null) {
						listener.onSendMessageComplete(new ECError(String.valueOf(errorCode), ""), preSendMsg);
					}
				}
			}, 500);
			
		}
	}
	
	/**
	 * 发送实时语音
	 * @param message 待语音消息
	 * */
	@Override
	public void sendRealTimeMessage(ECMessage message, final ECChatManager.OnRealTimeMessageListener listener) throws ECRecordException {
		
		synchronized(mLocks) {

			// Storage space is checked before the record manager. Missing storage throws
			// ECRecordException even when no manager exists.
			if (!VoiceUtil.isAvaiableSpace(1)) {
				throw new ECRecordException("The current did not load SDcard or lack of SDcard memory space.");
			}
			
			if(mRecordManager == null) {
				
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				// Without a record manager the call returns quietly. No exception is thrown and
				// the listener is never called.
				return;
			}
			
			// A new id is assigned before the body check. A message rejected below still comes
			// away with a changed id.
			message.setMsgId(IMNativeObject.getUniqueID());
			ECMessageBody messageBody = message.getBody();
			if (messageBody instanceof ECVoiceMessageBody) {
				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) messageBody;
				
				// The real-time variant also passes the recipient and user data to startRecord.
				// startVoiceRecording passes only the id, the local path and the listener.
				mRecordManager.startRecord(message.getMsgId(), voiceBody.getLocalUrl(), message.getTo(), 
						message.getUserData(), listener);
			}else {
				throw new ECRecordException("The ECMessage's body not ECVoiceMessageBody.");
			}
		}
	}
	
	/**
	 * 停止实时语音录制
	 * */
	@Override
	public void stopRealTimeMessage(OnRealTimeMessageListener listener) {
		
		synchronized(mLocks) {

			// The listener argument is not used. stopVoiceRecording relies on this and passes
			// null.
			ECLog4Util.i(TAG, "stopVoiceRecording");
			if(mRecordManager == null) {
				
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return;
			}
			
			mRecordManager.stopRecord();
		}
		
		
	}
	
	/**
	 * 取消发送实时语音消息
	 * */
	@Override
	public void cancelRealTimeMessage() {
		
		synchronized(mLocks) {

			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return;
			}
			
			// cancleRecord(true) runs before stopRecord, both under mLocks, so no start call from
			// this class can come between them.
			mRecordManager.cancleRecord(true);
			mRecordManager.stopRecord();
		}
	
	}
	
	
	/**
	 * 开启录音操作
	 * */
	@Override
	public void startVoiceRecording(final ECMessage message, final ECChatManager.OnRecordTimeoutListener listener)
			throws ECRecordException {

		synchronized(mLocks) {
			
			if (!VoiceUtil.isAvaiableSpace(1)) {
				throw new ECRecordException("The current did not load SDcard or lack of SDcard memory space.");
			}
			
			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return;
			}
			
			// As in sendRealTimeMessage, the id is replaced before the body type is checked.
			message.setMsgId(IMNativeObject.getUniqueID());
			ECMessageBody messageBody = message.getBody();
			if (messageBody instanceof ECVoiceMessageBody) {
				ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) messageBody;
				// Only the message id, local file path and timeout listener go to this startRecord
				// overload; no recipient is involved.
				mRecordManager.startRecord(message.getMsgId(), voiceBody.getLocalUrl(), listener);
			}else {
				throw new ECRecordException("The ECMessage's body not ECVoiceMessageBody.");
			}
		}
	}
	
	
	/***完成语音录制**/
	@Override
	public void stopVoiceRecording() {
		
		// Delegates with a null listener. It takes the same lock and does the same null check as
		// the real-time stop.
		stopRealTimeMessage(null);
	}
	
	
	/***取消语音录制，并且取消发送当前录制内容**/
	@Override
	public void cancelVoiceRecording() {
		
		// Identical to cancelRealTimeMessage: cancel flag first, then stop, under mLocks.
		cancelRealTimeMessage();
	}
	
	/**
	 * 播放语音消息（空实现）
	 * @param message 语音消息
	 * @param listener
	 * */
	@Override
	public void playVoiceMessage(ECMediaMessage message, final ECChatManager.OnPlayCompletionListener listener) {
	}


	/**
	 * 停止播放语音（空实现）
	 * */
	@Override
	public void stopPlayVoiceMessage() {
	}
	

	/**
	 * @param msgId 本地消息ID
	 * @param date  回执时间
	 * @param reason 消息状态
	 * @return void
	 */
	public void onMessageSendReport(String msgId, String date, int reason) {

		ECLog4Util.d("ECSDK", "[DeviceImpl - onMessageSendReport] receive message report" + " that msgId :"
				+ msgId + " , status " + reason + " , date "
				+ date);
		// Removing the entry means each id is reported at most once. A repeated report, or one for
		// an id never stored (attachments, locally failed sends), finds nothing and is ignored.
		final ECMessage ecMessage = preMessage.remove(msgId);
		final OnSendMessageListener listener = mListener;
		
		// When mListener is null the entry is still removed, so that report is lost for good.
		if (ecMessage != null && listener != null) {

			// The default is FAILED. 175202, 175100, 175477, 175404 and 175408 fall through to
			// SUCCESS, 175200 gives RECEIVE, and any other reason, for example 175000, keeps
			// FAILED.
			ECMessage.MessageStatus state = ECMessage.MessageStatus.FAILED;
			switch (reason) {
			case 175202:
				// success
			case 175100:
				// success
			case 175477:
				// success
			case 175404:
				// success
			case 175408:
				state = ECMessage.MessageStatus.SUCCESS;
				break;
			case 175200:
				state = ECMessage.MessageStatus.RECEIVE;
				break;
			default:
				break;
			}
			
			ecMessage.setMsgStatus(state);
			
			
			// mListener is read when the runnable is posted, not when it runs. A sendMessage call
			// in between does not change who receives this report.
			ECHandlerHelper.postRunnOnUI(new Runnable() {

				@Override
				public void run() {
					// The error code is always "000000", even for FAILED. Listeners must read the
					// result from the message's status, not from the ECError.
					listener.onSendMessageComplete(new ECError("000000", ""), ecMessage);
				}
			});
		}
	}
	
	/**
	 * 获取UA配置信息
	 * @return
	 * */
	UserAgentConfig getUserAgentConfig() {
		
		UserAgentConfig config = Constants.getUserAgentConfig();
		if (config == null) {
			// Every group method reaches this through getCCPParameters. Without a config they
			// throw IllegalArgumentException on the calling thread instead of reporting through
			// the listener.
			throw new IllegalArgumentException("You must call ECDevice.login() befare");
		}
		
		return config;
	}
	
			
	/**
	 * Post主线程回调
	 * @param r   回调处理Runnable
	 * */
	void postCallback(final Runnable r) {
		
		// All group callbacks go through here to ECHandlerHelper.postRunnOnUI, so listeners never
		// run on the request runner's thread, except in the direct error helpers of quitGroup and
		// setGroupMessageOption.
		ECHandlerHelper.postRunnOnUI(r);
	}
	
	CCPParameters getCCPParameters() {
		
		// One timestamp feeds both Authorization and sig, so the two describe the same moment. A
		// new one is made for every request.
		String subAccountTimestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		UserAgentConfig ua = getUserAgentConfig();
		
		CCPParameters parameters = new CCPParameters();
		// Authorization is the Base64 of the sub-account id, a colon and the timestamp.
		// Sub-account id 42 with timestamp T encodes the string "42:T".
		String originalAuthorization = String.valueOf(ua.getSubaccountid()) + ":" + subAccountTimestamp;
		String authorization = Base64.encode(originalAuthorization.getBytes());
		parameters.setParamerTagKey("Request");
		// sig is md5 over the sub-account id, sub-password and timestamp joined without
		// separators. The password itself is never added as a parameter.
		String body = VoiceUtil.md5(String.valueOf(ua.getSubaccountid()) + ua.getSubpassword() + subAccountTimestamp);
		parameters.add("sig", body);
		parameters.add("Authorization", authorization);
		
		return parameters;
	}
	
	
	/**
	 * 下载附件
	 * @param message 附件消息
	 * @param listener
	 * */
	@Override
	public void downloadMediaMessage(ECMessage message,
			OnDownloadMessageListener listener) {
	
		// Only messages with a file body start a download. A null message or any other body is
		// ignored silently, with no listener call.
		if(message != null && message.getBody() instanceof ECFileMessageBody) {
			ECFileService.postDownMediaMessageRequest(message, false, listener);
		}
	}
	
	
	/**
	 * 下载缩略图
	 * @param message 附件消息
	 * @param listener
	 * */
	@Override
	public void downloadThumbnailMessage(ECMessage message,
			OnDownloadMessageListener listener) {
		
		// Same as downloadMediaMessage, except that true is passed to postDownMediaMessageRequest
		// instead of false.
		if(message != null && message.getBody() instanceof ECFileMessageBody) {
			ECFileService.postDownMediaMessageRequest(message, true, listener);
		}
	}
}
