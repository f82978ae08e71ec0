package com.zaltatro.android.mediatransfer.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.FileManagerClient;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends songs to a nearby phone over Bluetooth, through the system's Bluetooth sharing. Given a song (extra
 * "songFileId") it sends that song; without one the user first picks songs from the phone's music.
 */
public class BlueToothTransferFragment extends Activity {

    private static final int REQUEST_PICK_SONGS = 1;
    private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            ToastUtils.show(this, "本机不支持蓝牙");
            finish();
            return;
        }
        long songFileId = getIntent().getLongExtra("songFileId", -1);
        if (songFileId != -1) {
            KGFile file = FileManagerClient.getFileById(songFileId);
            if (file == null || !new File(file.getFilePath()).isFile()) {
                ToastUtils.show(this, "歌曲文件不存在");
                finish();
                return;
            }
            ArrayList<Uri> uris = new ArrayList<Uri>(1);
            uris.add(KGPermission.getFileUri(this, new File(file.getFilePath())));
            send(uris);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("audio/*");
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(pick, REQUEST_PICK_SONGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (requestCode == REQUEST_PICK_SONGS && resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        if (uris.isEmpty()) {
            finish();
        } else {
            send(uris);
        }
    }

    /** Hands the songs to the system's Bluetooth sharing, or to any app that can send them when it has none. */
    private void send(ArrayList<Uri> uris) {
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType("audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(BLUETOOTH_PACKAGE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent.setPackage(null);
            intent = Intent.createChooser(intent, "蓝牙传歌");
        }
        startActivity(intent);
        finish();
    }
}
