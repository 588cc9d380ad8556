/*
 * Loads a list of gallery items from the server one page at a time and keeps them in one
 * GalleryWrapper for callers to read and edit. Each constructor fixes the request API and the
 * query values. loadFirst must run first, since it creates the wrapper and fetches the first page;
 * loadMore then appends further pages using a cursor taken from the wrapper. Both send the same
 * parameters and route the response by API to a ServerResponses handler, whose result reaches the
 * private onLoaded or onEmpty. The loading, loaded and lastPage flags are shared by these
 * callbacks; they block new requests while one is pending and stop paging after the last page.
 */
package com.valravan.newcolorus.manager;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.GalleryWrapper;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.info.GalleryInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;

import java.util.ArrayList;
import java.util.HashMap;

public class GalleryListLoader {
    /**
     * True from when a request is sent until one of its callbacks clears it; loadFirst and
     * loadMore both return early while it is set.
     */
    private boolean loading;
    /**
     * Set once the first page succeeds, or once the profile response comes back without user info.
     * After that, loadFirst only replays lastPage to its listener instead of fetching again. The
     * error paths of loadFirst clear it so a later call can retry.
     */
    private boolean loaded;
    /**
     * Read from the response's "list_is_last" in onLoaded; once true, loadMore sends nothing.
     */
    private boolean lastPage;
    /**
     * Set by the third constructor and replaced by the "user_info" value of a profile response.
     */
    private User userInfo;
    private NetInfo.RequestAPI requestApi;
    /**
     * Sent as "select_type" only when ObjectUtils.isNoneId says it is set; the third constructor
     * uses -1.
     */
    private int selectType;
    /**
     * Sent as "library_seq" only when non-zero.
     */
    private int librarySeq;
    private int canvasSeq;
    /**
     * Sent as "target_seq"; the third constructor takes it from the given user's seq, or -1 when
     * no user is given.
     */
    private int targetSeq;
    /**
     * Null until the first loadFirst fetch creates it, which is why the other methods check it for
     * null.
     */
    private GalleryWrapper galleryWrap;
    /**
     * Stored only for callers; nothing in this class reads it.
     */
    private int position;

    /**
     * Gallery listing filtered by gallery type and library; canvas and target seqs stay unset at
     * -1.
     */
    public GalleryListLoader(GalleryInfo.GalleryType galleryType, int librarySeq) {
        requestApi = NetInfo.RequestAPI.USER_GET_GALLERY;
        this.selectType = galleryType.getValue();
        this.librarySeq = librarySeq;
        this.canvasSeq = -1;
        this.targetSeq = -1;
    }

    /**
     * Gallery listing with a raw select type and a canvas seq; a library_seq of 0 is left out of
     * the request.
     */
    public GalleryListLoader(int selectType, int canvasSeq) {
        requestApi = NetInfo.RequestAPI.USER_GET_GALLERY;
        this.selectType = selectType;
        this.librarySeq = 0;
        this.canvasSeq = canvasSeq;
        this.targetSeq = -1;
    }

    /**
     * Loads lists for the given user with a caller-chosen API. The success switch handles
     * USER_GET_GALLERY, USER_GET_USERINFO_PROFILE and USER_GET_PUBLISHLIST.
     */
    public GalleryListLoader(User user, NetInfo.RequestAPI requestApi) {
        this.userInfo = user;
        this.requestApi = requestApi;
        this.selectType = -1;
        this.librarySeq = 0;
        this.canvasSeq = -1;
        this.targetSeq = ObjectUtils.isNull(userInfo) ? -1 : userInfo.getUserSeq();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void loadFirst(final LoadListener listener) {
        // A finished first load is not repeated; the listener just hears the stored lastPage flag.
        if (loaded) {
            if (!ObjectUtils.isNull(listener)) listener.onLoaded(lastPage);
            return;
        }
        if (loading) return;

        // Reset the flags and start with an empty wrapper, so items from an earlier load are
        // dropped.
        loading = true;
        loaded = false;
        lastPage = false;
        galleryWrap = new GalleryWrapper();

        // Every request sends the signed-in user's seq and a page size of 30, plus each optional
        // filter that is set. The listener travels with the request as the "listener" extra.
        // onLoaded and onEmpty read it back from the extra map under that key, while the error
        // paths use the captured parameter directly.
        new Server().get(requestApi)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestApi, Server.Response response) {
                        switch (requestApi) {
                            case USER_GET_GALLERY: {
                                ServerResponses.handleGalleryList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        // A missing list still counts as success: onLoaded runs
                                        // and the page counts as loaded with no items.
                                        if (!ObjectUtils.isNull(extra.get("gallery_list"))) {
                                            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("gallery_list");
                                            galleryWrap.addItems(items);
                                        }

                                        onLoaded(extra);
                                        // Marks the first page done; from now on loadFirst only
                                        // replays lastPage.
                                        loaded = true;
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        // Failure clears both flags so the next loadFirst call
                                        // fetches again.
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loaded = false;
                                        loading = false;
                                    }
                                });
                                break;
                            }
                            case USER_GET_USERINFO_PROFILE: {
                                ServerResponses.handleCanvasList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        // When "user_info" is absent the listener gets onEmpty and
                                        // lastPage stays false. Loaded is still set, so loadFirst
                                        // will not fetch again.
                                        if (!ObjectUtils.isNull(extra.get("user_info"))) {
                                            // Replaces the user passed to the constructor;
                                            // getUserInfo returns this value afterwards.
                                            userInfo = (User) extra.get("user_info");

                                            if (!ObjectUtils.isNull(extra.get("canvas_list"))) {
                                                ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("canvas_list");
                                                galleryWrap.addItems(items);
                                            }

                                            onLoaded(extra);
                                        }
                                        else onEmpty(extra);

                                        loaded = true;
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loaded = false;
                                        loading = false;
                                    }
                                });
                                break;
                            }
                            case USER_GET_PUBLISHLIST: {
                                ServerResponses.handleUserCanvasList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        if (!ObjectUtils.isNull(extra.get("canvas_list"))) {
                                            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("canvas_list");
                                            galleryWrap.addItems(items);
                                        }

                                        onLoaded(extra);
                                        loaded = true;
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loaded = false;
                                        loading = false;
                                    }
                                });
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestApi, Server.Response response, ServerError error) {
                        // A transport failure resets the flags the same way as a failed parse.
                        if (!ObjectUtils.isNull(listener)) listener.onError();
                        loaded = false;
                        loading = false;
                    }
                })
                .putParam("user_seq", MyUser.getInstance().getUserSeq())
                .putParam("limit", 30)
                .putParamIf("select_type", selectType, !ObjectUtils.isNoneId(selectType))
                .putParamIf("library_seq", librarySeq, librarySeq != 0)
                .putParamIf("canvas_seq", canvasSeq, !ObjectUtils.isNoneId(canvasSeq))
                .putParamIf("target_seq", targetSeq, !ObjectUtils.isNoneId(targetSeq))
                .putExtra("listener", listener)
                .send();
    }

    public void loadMore(final LoadListener listener) {
        // Does nothing before loadFirst has created the wrapper, while any request is pending, or
        // once the last page is reached.
        if (ObjectUtils.isNull(galleryWrap)) return;
        if (loading) return;

        if (lastPage) {
            return;
        }

        // The loaded flag is not touched here, so a failed extra page leaves the first load in
        // place.
        loading = true;

        // The request is kept in a variable so the cursor parameter can be added after the shared
        // parameters.
        Server.Request request = new Server().get(requestApi);
        request.setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI requestApi, Server.Response response) {
                        switch (requestApi) {
                            case USER_GET_GALLERY:{
                                ServerResponses.handleGalleryList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        if (!ObjectUtils.isNull(extra.get("gallery_list"))) {
                                            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("gallery_list");
                                            // Each page is appended to the same wrapper, extending
                                            // what getItems returns.
                                            galleryWrap.addItems(items);
                                        }

                                        onLoaded(extra);
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        // Only loading is cleared on error; the loaded items and
                                        // the loaded flag remain, so loadMore can be called again.
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loading = false;
                                    }
                                });
                                break;
                            }
                            case USER_GET_USERINFO_PROFILE: {
                                // Unlike in loadFirst, the profile case here does not read
                                // "user_info" and never calls onEmpty.
                                ServerResponses.handleCanvasList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        if (!ObjectUtils.isNull(extra.get("canvas_list"))) {
                                            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("canvas_list");
                                            galleryWrap.addItems(items);
                                        }

                                        onLoaded(extra);
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loading = false;
                                    }
                                });
                                break;
                            }
                            case USER_GET_PUBLISHLIST: {
                                ServerResponses.handleUserCanvasList(response, new ServerResponses.ResponseListener() {
                                    @Override
                                    public void onSuccess(NetInfo.RequestAPI requestApi, HashMap<String, Object> extra) {
                                        if (!ObjectUtils.isNull(extra.get("canvas_list"))) {
                                            ArrayList<GalleryItem> items = (ArrayList<GalleryItem>) extra.get("canvas_list");
                                            galleryWrap.addItems(items);
                                        }

                                        onLoaded(extra);
                                    }

                                    @Override
                                    public void onError(NetInfo.RequestAPI requestApi, ServerError error) {
                                        if (!ObjectUtils.isNull(listener)) listener.onError();
                                        loading = false;
                                    }
                                });
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI requestApi, Server.Response response, ServerError error) {
                        if (!ObjectUtils.isNull(listener)) listener.onError();
                        loading = false;
                    }
                })
                .putParam("user_seq", MyUser.getInstance().getUserSeq())
                .putParam("limit", 30)
                .putParamIf("select_type", selectType, !ObjectUtils.isNoneId(selectType))
                .putParamIf("library_seq", librarySeq, librarySeq != 0)
                .putParamIf("canvas_seq", canvasSeq, !ObjectUtils.isNoneId(canvasSeq))
                .putParamIf("target_seq", targetSeq, !ObjectUtils.isNoneId(targetSeq))
                .putExtra("listener", listener);

        // Page cursor: gallery pages by date when one is known, otherwise by the last seq
        if (requestApi == NetInfo.RequestAPI.USER_GET_GALLERY && !ObjectUtils.isNull(galleryWrap.getLastRegDate())) {
            request.putParam("order_date", galleryWrap.getLastRegDate());
        }
        else {
            // Every API other than USER_GET_GALLERY takes this branch, as does a gallery wrapper
            // with no last date.
            request.putParam("next_seq", galleryWrap.getLastSeq());
        }

        request.send();
    }

    /**
     * Relies on loadFirst having created the wrapper, since there is no null check here.
     */
    public ArrayList<GalleryItem> getItems() {
        return galleryWrap.getItems();
    }

    /**
     * Returns 0 for a null argument or list and for an item not in the list, because indexOf's -1
     * is raised to 0 by Math.max. An absent item and the first item therefore both give 0.
     */
    public int indexOf2(GalleryItem item) {
        if (ObjectUtils.isNull(item) || ObjectUtils.isNull(galleryWrap) || ObjectUtils.isNull(galleryWrap.getItems())) 
            return 0;
        return Math.max(galleryWrap.getItems().indexOf(item), 0);
    }

    public GalleryItem getItem(int i) {
        // Null when nothing has been loaded yet.
        if (ObjectUtils.isNull(galleryWrap) || ObjectUtils.isNull(galleryWrap.getItems())) return null;
        // Out-of-range indexes return null.
        if (i >= 0 && i < galleryWrap.getItems().size())
            return galleryWrap.getItems().get(i);
        return null;
    }

    public ArrayList<GalleryWrapper.GalleryWrap> getGalleryWraps() {
        // Also relies on a prior loadFirst.
        return galleryWrap.getWraps();
    }

    /**
     * Updates only the first item whose file seq equals itemSeq. Rank becomes the like count, and
     * the base leaves out the user's own like. For example, rank 12 liked gives base 11, and rank
     * 12 not liked gives base 12.
     */
    public void setItemPosition(int itemSeq, int rank, boolean liked) {
        if (ObjectUtils.isNull(galleryWrap) || ObjectUtils.isNull(galleryWrap.getItems())) return;

        for (GalleryItem item : galleryWrap.getItems()) {
            if (item.getFileSeq() == itemSeq) {
                item.setLikeCount(rank);
                item.setLiked(liked);
                item.setLikeCountBase(liked ? rank - 1 : rank);
                break;
            }
        }
    }

    /**
     * Matches by file seq and copies only the reply count into the stored item. The stored object
     * stays in the list, and a newItem with no match is ignored.
     */
    public void replaceItem(GalleryItem newItem) {
        if (ObjectUtils.isNull(galleryWrap) || ObjectUtils.isNull(galleryWrap.getItems()) || ObjectUtils.isNull(newItem))
            return;

        for (GalleryItem item : galleryWrap.getItems()) {
            if (item.getFileSeq() == newItem.getFileSeq()) {
                item.copyReplyCountFrom(newItem);
                break;
            }
        }
    }

    /**
     * Removes the first element equal to item from the list getItems returns; an item not in the
     * list leaves it unchanged.
     */
    public void removeItem(GalleryItem item) {
        if (ObjectUtils.isNull(galleryWrap)) return;
        ArrayList<GalleryItem> itemList = getItems();
        if (!ObjectUtils.isNull(itemList)) itemList.remove(item);
    }

    /**
     * Shared success step for both loads: records whether this page was the last, tells the
     * listener, then clears loading so the next loadMore can run.
     */
    private void onLoaded(HashMap<String, Object> extra) {
        // A missing "list_is_last" counts as more pages to come.
        lastPage =
                !ObjectUtils.isNull(extra.get("list_is_last")) ? ((boolean) extra.get("list_is_last")) : false;
        if (!ObjectUtils.isNull(extra.get("listener"))) {
            LoadListener listener = (LoadListener) extra.get("listener");
            listener.onLoaded(lastPage);
        }
        loading = false;
    }

    /**
     * Reports an empty result without touching lastPage, then clears loading.
     */
    private void onEmpty(HashMap<String, Object> extra) {
        if (!ObjectUtils.isNull(extra.get("listener"))) {
            LoadListener listener = (LoadListener) extra.get("listener");
            listener.onEmpty();
        }
        loading = false;
    }

    /**
     * onEmpty fires only for a profile first load without user info. onLoaded fires for each
     * successful page and also when loadFirst is called again after loading. onError fires for any
     * failed request.
     */
    public interface LoadListener {
        void onEmpty();
        void onLoaded(boolean lastPage);
        void onError();
    }
}
