/*
 * Keeps group records in a local DAO-backed table and reads group lists from both the database and
 * the network API. The DAO and API service are set up in init, which must run before any other
 * method. Writes and the merged fetch are scheduled on one single-thread scheduler, so they run
 * one after another in the order they were submitted. getGroupInfo is the only method that reads
 * synchronously on the caller's thread.
 */
package com.zalvotec.who.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.beldavia.bean.GroupModel;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.ConversationDao;
import com.zalvotec.protocol.db.dao.DaoSession;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.GroupInfo;
import com.zalvotec.protocol.db.dao.GroupInfoDao;
import com.zalvotec.protocol.di.component.ApplicationComponent;
import com.zalvotec.protocol.network.response.HttpResult;
import com.zalvotec.protocol.network.service.ApiService;

import java.util.List;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GroupInfoModel implements SingleInstanceManager.SingleInstanceBase{

    private GroupInfoDao groupInfoDao;
    private ConversationDao conversationDao;

    private List<GroupInfo> cachedGroups;

    ApiService apiService;
    /**
     * Backed by one thread, so database work scheduled here never runs in parallel with other work
     * on this scheduler.
     */
    Scheduler ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor());;

    /**
     * The instance comes from SingleInstanceManager, and init receives the context there before
     * the DAOs and apiService are used.
     */
    public static GroupInfoModel getInstance(){
        GroupInfoModel groupInfoModel = SingleInstanceManager.getSingleInstanceByClass(GroupInfoModel.class);
        return groupInfoModel;
    }

    @Override
    public void init(Context context) {
        DaoSession daoSession = DaoUtil.getDaoSession(context);
        groupInfoDao = daoSession.getGroupInfoDao();
        conversationDao = daoSession.getConversationDao();
        apiService = ApplicationComponent.Instance.get().getApiService();
    }


    /**
     * Emits the database list and the network result as they arrive on the IO thread. onNext tells
     * them apart by type, a List for the database and an HttpResult for the network, and only logs
     * their sizes. Errors are not passed to the caller. The returned Subscription can be used to
     * unsubscribe.
     */
    public Subscription fetchGroupInfo(String uid) {
        return Observable.merge(loadGroupsFromDb(),apiService.getGroupList(uid)).subscribeOn(ioScheduler).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object o) {
                Log.d( "usertrack","next");
                if(o instanceof List){
                    Log.d( "usertrack","from db:"+((List)o).size() );
                }else if(o instanceof HttpResult){
                    Log.d( "usertrack","from network:"+((List) ((HttpResult) o).getData()).size());
                }
            }
        });
    }

    /**
     * Loads all rows when subscribed, on the subscriber's scheduler, and sends them as a single
     * list.
     */
    public Observable<List<GroupInfo>> loadGroupsFromDb(){
       return Observable.create(new Observable.OnSubscribe(){
            @Override
            public void call(Object o) {
                emitGroups((Subscriber<? super List<GroupInfo>>) o);
            }

            public void  emitGroups( Subscriber<? super List<GroupInfo>> observer){
                observer.onNext(groupInfoDao.loadAll());
            }
        });
    }

    /**
     * Converts each GroupModel into a GroupInfo, with the avatars collection stored as a JSON
     * string through Gson. Each row is written with insertOrReplace on the IO thread, so an
     * existing groupId is overwritten rather than duplicated. Each saved row is then delivered on
     * the main thread, and errors are only printed.
     */
    public void saveGroups( List<GroupModel> groups){
        Observable.from(groups).map(new Func1() {
            @Override
            public Object call(Object o) {
                return  toGroupInfo((GroupModel) o);
            }

            public GroupInfo toGroupInfo(GroupModel groupModel){
                GroupInfo groupInfo = new GroupInfo();
                groupInfo.setGroupId(groupModel.id);
                groupInfo.setSummary(groupModel.summary);;
                groupInfo.setAvatar(groupModel.avatar);
                groupInfo.setAvatars(new Gson().toJson(groupModel.avatars));
                groupInfo.setChId(groupModel.chId);
                groupInfo.setName(groupModel.name);
                groupInfo.setOwnerId(groupModel.ownerId);
                groupInfo.setStatus(groupModel.status);
                groupInfo.setType(groupModel.type);
                return groupInfo;
            }
        }).doOnNext(new Action1() {
            @Override
            public void call(Object o) {
                insertGroup((GroupInfo)o);
            }

            public void insertGroup(GroupInfo groupInfo){
                groupInfoDao.insertOrReplace(groupInfo);
            }
        }).subscribeOn(ioScheduler).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                    e.printStackTrace();
            }

            @Override
            public void onNext(Object o) {
                handleGroupInfo((GroupInfo)o);
            }

            public void handleGroupInfo(GroupInfo groupInfo){

            }
        });
    }

    /**
     * Returns at once, and the DAO update runs later on the IO thread; the caller is told neither
     * when it finishes nor whether it fails.
     */
    public void updateGroupInfo(GroupInfo groupInfo){
       Observable.just(groupInfo).subscribeOn(ioScheduler).subscribe(new Subscriber() {
           @Override
           public void onCompleted() {

           }

           @Override
           public void onError(Throwable e) {

           }

           @Override
           public void onNext(Object o) {
                  applyGroupInfo((GroupInfo)o);
           }

           public void applyGroupInfo(GroupInfo groupInfo){
                 groupInfoDao.update(groupInfo);
           }
       });
    }

    /**
     * Reads synchronously by primary key on the calling thread, so avoid calling it on the main
     * thread for heavy use.
     */
    public GroupInfo getGroupInfo(long groupId){
       return groupInfoDao.load(groupId);
    }
}
