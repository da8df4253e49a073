package com.kr.sdk.overseaslibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.kr.libcommon.manager.FontHelper;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.sdk.tools.AvatarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One cell per login type code (21 preamble code, 18 Google, 16 Facebook, 17 Twitter, 14 Line,
 * 20 Naver, 3 guest, 99999 "more"): the way's icon and its name. A tap hands the code on.
 */
public class EmailLoginDialogFastLoginAdapter extends RecyclerView.Adapter<EmailLoginDialogFastLoginAdapter.ViewHolder> {
    private static final int TYPE_MORE = 99999;

    private final List<Integer> mTypes;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int type);
    }

    public EmailLoginDialogFastLoginAdapter(List<Integer> types) {
        mTypes = types == null ? new ArrayList<>() : new ArrayList<>(types);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(ResourcesUtil.getLayoutId(context, "kr_item_fast_login"), parent, false);
        FontHelper.applyFont(view);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int type = mTypes.get(position);
        Context context = holder.itemView.getContext();
        if (type == TYPE_MORE) {
            holder.imgIcon.setImageResource(ResourcesUtil.getDrawableId(context, "kuro_icon_login_more"));
        } else {
            AvatarHelper.setLoginAvatar(holder.imgIcon, type);
        }
        holder.tvName.setText(ResourcesUtil.getString(context, nameOf(type)));
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(type);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTypes.size();
    }

    private static String nameOf(int type) {
        switch (type) {
            case 21:
                return "kr_login_way_preamble_code";
            case 18:
                return "kr_login_way_google";
            case 16:
                return "kr_login_way_facebook";
            case 17:
                return "kr_login_way_twitter";
            case 14:
                return "kr_login_way_line";
            case 20:
                return "kr_login_way_naver";
            case 3:
                return "kr_login_way_guest";
            default:
                return "kr_login_way_more";
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgIcon;
        final TextView tvName;

        ViewHolder(View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(ResourcesUtil.getIdId(itemView.getContext(), "imgLoginWay"));
            tvName = itemView.findViewById(ResourcesUtil.getIdId(itemView.getContext(), "tvLoginWay"));
        }
    }
}
