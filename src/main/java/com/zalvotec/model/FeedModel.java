/*
 * Runs the feed network calls, which load feeds, load broadcasts and delete a feed, and reports
 * their outcomes through the default EventBus instead of return values. Each method builds a
 * protocol request, wraps it in PublicRequest and posts it through InternetClient. Each callback
 * first runs Tool.handleErrorResponse and uses the body only when that returns 0. Lists are parsed
 * one array element at a time into Feed objects. init must have stored a Context before any
 * request is made, because the client and the string resources are looked up through mContext.
 */
package com.zalvotec.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.michael.corelib.internet.core.util.JsonUtils;
import com.zalvotec.protocol.network.api.DeleteFeedRequest;
import com.zalvotec.protocol.network.api.DeleteFeedResponse;
import com.zalvotec.protocol.network.api.GetBroadCastRequest;
import com.zalvotec.protocol.network.api.GetFeedsRequest;
import com.zalvotec.who.R;
import com.zalvotec.who.event.ClearNoticeEvent;
import com.zalvotec.who.event.DeleteFeedEvent;
import com.zalvotec.who.event.FeedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedModel implements SingleInstanceManager.SingleInstanceBase
{
    private Context mContext;

    private static final String TAG = FeedModel.class.getSimpleName();

    public static FeedModel getInstance()
    {
        return SingleInstanceManager.getSingleInstanceByClass(FeedModel.class);
    }

    @Override
    public void init(Context context)
    {
        // Read by every request for InternetClient.getInstance and by deleteFeed for its fallback
        // message. It stays null until init runs.
        mContext = context;
    }

    /**
     * Normal feeds are reported as FeedEvent type 0 and broadcasts as type 1, and subscribers tell
     * the two apart by that type. A non-zero handleErrorResponse fails as a network failure does.
     */
    public void getFeeds(final String feedId, String uid)
    {
        GetFeedsRequest request = new GetFeedsRequest();
        request.setFeedId(feedId);
        request.setUid(uid);
        request.initParams();
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                if (Tool.handleErrorResponse(response) == 0)
                {
                    List<Feed> feeds = new ArrayList<Feed>();
                    // A null body still posts success with an empty list.
                    if (response != null)
                    {
                        try
                        {
                            // The body must be a JSON array. If an element is not an object,
                            // getJSONObject throws and the elements parsed so far are kept. For
                            // example, in a 3-element array whose second element is a number, the
                            // event carries 1 feed and success stays true.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0, size = jsonArray.length(); i < size; i++)
                            {
                                // Each element is written back to a string and handed to
                                // JsonUtils. Elements it cannot map (null result) are skipped
                                // without ending the loop.
                                Feed feed = JsonUtils.parse(jsonArray.getJSONObject(i).toString(), Feed.class);
                                if (feed != null)
                                {
                                    feeds.add(feed);
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    FeedEvent feedEvent = new FeedEvent();
                    feedEvent.success = true;
                    feedEvent.type = 0;
                    feedEvent.feeds = feeds;
                    EventBus.getDefault().post(feedEvent);

                    // Only a request made without a feedId also posts a ClearNoticeEvent of type
                    // "newFeed". A request that passes a feedId leaves notices unchanged.
                    if (feedId == null)
                    {
                        ClearNoticeEvent clearNoticeEvent = new ClearNoticeEvent();
                        clearNoticeEvent.type = "newFeed";
                        EventBus.getDefault().post(clearNoticeEvent);
                    }
                } else
                {
                    // Sends a server-side error down the same path as a network failure. The null
                    // error argument is never read there.
                    onFailed(request, null);
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                // A failure event leaves feeds at its default, so subscribers should check success
                // before reading the list.
                FeedEvent feedEvent = new FeedEvent();
                feedEvent.type = 0;
                feedEvent.success = false;
                EventBus.getDefault().post(feedEvent);
            }
        });
    }

    /**
     * Every DeleteFeedEvent this method posts carries the same feedId, so subscribers can match a
     * result to the row it concerns.
     */
    public void deleteFeed(final String feedId)
    {
        DeleteFeedRequest request = new DeleteFeedRequest(feedId);
        PublicRequest publicRequest = new PublicRequest(request);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                // When handleErrorResponse is non-zero, neither branch runs and no DeleteFeedEvent
                // is posted.
                if (Tool.handleErrorResponse(response) == 0)
                {
                    DeleteFeedResponse deleteFeedResponse = new Gson().fromJson(response, DeleteFeedResponse.class);
                    // Success requires the parsed answer to equal "success" exactly. Any other
                    // answer, or a null result from Gson, falls to the failure event.
                    if (deleteFeedResponse != null && "success".equals(deleteFeedResponse.answer))
                    {
                        DeleteFeedEvent deleteFeedEvent = new DeleteFeedEvent();
                        deleteFeedEvent.feedId = feedId;
                        deleteFeedEvent.success = true;
                        EventBus.getDefault().post(deleteFeedEvent);
                    } else
                    {
                        DeleteFeedEvent deleteFeedEvent = new DeleteFeedEvent();
                        deleteFeedEvent.feedId = feedId;
                        deleteFeedEvent.success = false;
                        // The server's desc is preferred when it is non-empty. Otherwise the
                        // localized delete_failed string is used. For example, a response with
                        // answer "fail" and desc "" yields the local string.
                        deleteFeedEvent.message = deleteFeedResponse != null && !TextUtils.isEmpty(deleteFeedResponse.desc) ? deleteFeedResponse.desc : mContext.getString(R.string.delete_failed);
                        EventBus.getDefault().post(deleteFeedEvent);
                    }
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                DeleteFeedEvent deleteFeedEvent = new DeleteFeedEvent();
                deleteFeedEvent.feedId = feedId;
                deleteFeedEvent.success = false;
                deleteFeedEvent.message = mContext.getString(R.string.delete_failed);
                EventBus.getDefault().post(deleteFeedEvent);
            }
        });
    }

    /**
     * sinceId and maxId are passed to the request unchanged, and either may be null if
     * GetBroadCastRequest allows it.
     */
    public void getBroadCast(final String sinceId, final String maxId)
    {
        GetBroadCastRequest broadCastRequest = new GetBroadCastRequest(sinceId, maxId);
        PublicRequest publicRequest = new PublicRequest(broadCastRequest);
        InternetClient.getInstance(mContext).postRequest(publicRequest, new InternetClient.NetworkCallback<String>()
        {
            @Override
            public void onSuccess(RequestBase<String> request, String response)
            {
                if (Tool.handleErrorResponse(response) == 0)
                {
                    List<Feed> feeds = new ArrayList<Feed>();
                    // Unlike getFeeds, an empty string is skipped here before parsing. The result
                    // is the same as in getFeeds, an empty list marked as success, but without a
                    // caught JSONException.
                    if (!TextUtils.isEmpty(response))
                    {
                        try
                        {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                Feed feed = JsonUtils.parse(jsonArray.getJSONObject(i).toString(), Feed.class);
                                if (feed != null)
                                {
                                    // Marks each parsed feed as a broadcast so that code receiving
                                    // a mixed list can still tell the two kinds apart.
                                    feed.setFeedType(Feed.TYPE_BC);
                                    feeds.add(feed);
                                }
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    FeedEvent feedEvent = new FeedEvent();
                    feedEvent.success = true;
                    // Both the success and failure events for broadcasts use type 1, so broadcast
                    // subscribers never see type 0 events from this method.
                    feedEvent.type = 1;
                    feedEvent.feeds = feeds;
                    EventBus.getDefault().post(feedEvent);
                } else
                {
                    onFailed(request, null);
                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse error)
            {
                FeedEvent feedEvent = new FeedEvent();
                feedEvent.success = false;
                feedEvent.type = 1;
                EventBus.getDefault().post(feedEvent);
            }
        });
    }
}
