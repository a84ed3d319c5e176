/*
 * Builds the page of four text entries that each open another screen: the unfiltered song list in
 * MyDownloadActivity, or the artist, album and folder screens. Only the song-list entry passes
 * extras; the other three start their activity with a bare intent.
 */
package com.rensario.cmeplayer_c.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensario.cmeplayer_c.R;
import com.rensario.cmeplayer_c.model.MusicType;

public class MyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container, because the fragment returns the view and its
        // host adds it.
        View view = inflater.inflate(R.layout.activity_my, container, false);
        TextView tvMyMusic = view.findViewById(R.id.tvMyMusic);
        tvMyMusic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(getActivity(), MyDownloadActivity.class);
                // Music with an empty key makes MyDownloadActivity list every song without
                // filtering.
                viewIntent.putExtra("music_type", MusicType.Music);
                viewIntent.putExtra("music_key", "");
                // Started through the fragment, which forwards the call to its host activity.
                MyFragment.this.startActivity(viewIntent);
            }
        });
        TextView tvMySinger = view.findViewById(R.id.tvMySinger);
        tvMySinger.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the album and folder entries below, no type or key is passed.
                Intent viewIntent = new Intent(getActivity(), ArtistActivity.class);
                MyFragment.this.startActivity(viewIntent);
            }
        });
        TextView tvMyAlbum = view.findViewById(R.id.tvMyAlbum);
        tvMyAlbum.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(getActivity(), AlbumActivity.class);
                MyFragment.this.startActivity(viewIntent);
            }
        });
        TextView tvMyFolder = view.findViewById(R.id.tvMyFolder);
        tvMyFolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent viewIntent = new Intent(getActivity(), FolderActivity.class);
                MyFragment.this.startActivity(viewIntent);
            }
        });
        //返回视图
        return view;
    }
}
