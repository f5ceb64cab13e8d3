/*
 * Binds StoryMachineShareInfo rows into a song list item, hiding the follow and detail views and
 * showing an animated indicator on the playing row. The send button builds a semicolon-separated
 * play command and sends it through the app's TCP service to the current robot. Before sending, it
 * checks in turn for network, the s_play permission flag, a bound robot, the robot being online,
 * and a non-empty audio list. Each failed check shows its own toast and sends nothing.
 */
package com.mitenia.parentclient.adapter;

import android.content.Context;
import android.view.View;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.base.XBaseAdapter;
import com.mitenia.parentclient.adapter.base.XViewHolder;
import com.mitenia.parentclient.base.MyApp;
import com.mitenia.parentclient.entry.StoryMachineShareInfo;
import com.mitenia.parentclient.util.Pref;
import com.mitenia.parentclient.util.TempCache;
import com.mitenia.parentclient.util.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class StoryPushAudioAdapter extends XBaseAdapter<StoryMachineShareInfo> {
    public StoryPushAudioAdapter(@NotNull Context context, @NotNull List<? extends StoryMachineShareInfo> list) {
        super(context, list);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.children_song_list_item;
    }

    @Override
    protected void onBindView(@NotNull final XViewHolder holder, @NotNull final StoryMachineShareInfo bean, int i) {
        holder.setViewHideGone(R.id.follow_layout);
        holder.setViewHideGone(R.id.detail_text);
        // A null name is set as empty text so a recycled row does not keep the previous row's
        // name.
        if (bean.getName() != null)
            holder.setText(R.id.songName, bean.getName());
        else
            holder.setText(R.id.songName,"");
        // The animation is started only for the playing row. Other rows just hide the indicator.
        if (bean.isPlaying()) {
            holder.setViewShow(R.id.isplaying);
            holder.loadMoreAnimStart(R.id.isplaying);
        } else {
            holder.setViewHide(R.id.isplaying);
        }
        holder.setClickListener(R.id.sendToPhone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Utils.isNetworkAvaible(getContext())) {
                    if (TempCache.s_play) {
                        // 推送
                        String toyid = Pref.getCurrentToyidWithPid(getContext(), MyApp.s_pid);
                        if (toyid ==null) {
                            Utils.showToast(getContext(), "尚未绑定机器人 ,请添加至少一个机器人");
                        } else if (MyApp.s_isCurrentToyOnline) {
                            // The flag is set as soon as the robot is online, before the audio
                            // list below is checked.
                            TempCache.isDemand = true;
                            StringBuilder sb = new StringBuilder();
                            String title = bean.getName();

                            List<String> list = bean.getAudio();
                            String album = null;
                            // ext stays empty, so the field after the URL is always blank.
                            String ext = "";
                            if (list != null && list.size() > 0) {
                                // Only the first audio URL is sent, even when the list holds more.
                                album = list.get(0);
                            }else{
                                Utils.showToast(getContext(), "音频数据为空");
                                return;
                            }
                            // The uid is shifted before sending: uid 42 becomes "1000042".
                            String idstr = String.valueOf(bean.getUid() + 1000000);
                            // play command: name;url;;id;;type;flag
                            sb.append(title).append(";").append(album).append(";")
                                    .append(ext).append(";").append(idstr)
                                    .append(";").append("").append(";")
                                    .append("音频").append(";")
                                    .append(false);

                            // "play" is the command name and "storyPushAudio" tags its source.
                            MyApp.getTcpService().sendControlCmd(MyApp.s_pid, toyid, "play", sb.toString(), "storyPushAudio");
                        } else {
                            Utils.showToast(getContext(), "机器人不在线");
                        }
                    } else {
                        Utils.showToast(getContext(), getContext().getResources().getString(R.string.you_are_not_permissions));
                    }
                } else {
                    Utils.showToast(getContext(), "您还未联网哦，请先联网");
                }
            }
        });
    }
}
