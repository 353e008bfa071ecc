/*
 * Shows a list of image files as rows and lets the user open, delete or share each one. The
 * adapter keeps the caller's list itself, not a copy, and each row's position indexes into it.
 * Glide loads each row's thumbnail from its File when the row is bound. Each row's click handlers
 * are set once, when its holder is created, and read the row's current position at click time.
 * Opening and sharing build an Intent around a URI for the file, and delete removes the file from
 * disk before removing it from the list.
 */
package com.selvinor.sketch.picture.art.editor.photomaker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyviewHolder> {
    /**
     * Row i shows data.get(i); deletes remove entries from this list, so the caller holding it
     * sees the change too.
     */
    private  ArrayList<File> data;
    private  Context context;

    public RecyclerViewAdapter(Context context,ArrayList<File> data)
    {
        this.context =context;
        this.data = data;
    }
    @NonNull
    @Override
    public MyviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself;
        // parent is still passed so the layout params come from it.
        View view =layoutInflater.inflate(R.layout.my_sketch_model,parent,false);
        return new MyviewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyviewHolder holder, final int position) {
        // Glide loads the image off the main thread and, when this reused view is bound to another
        // file, replaces the earlier request for it.
        Glide.with(context).load(data.get(position)).into(holder.image_to_show);

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Not static, so its click handlers can reach the adapter's list, context and notify methods.
     */
    public  class MyviewHolder extends RecyclerView.ViewHolder
    {
        ImageView image_to_show,delete_image,share_image;
        public MyviewHolder(View itemView) {
            super(itemView);
            image_to_show = itemView.findViewById(R.id.image_to_show);
            delete_image = itemView.findViewById(R.id.delete_image);
            share_image = itemView.findViewById(R.id.share_image);
            image_to_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri fileUri ;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                         fileUri = FileProvider.getUriForFile(context,"com.selvinor.sketch.picture.art.editor.photomaker.fileprovider",data.get(getAdapterPosition()));
                        context.grantUriPermission(context.getPackageName(),fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }else{
                         fileUri = Uri.fromFile(data.get(getAdapterPosition()).getAbsoluteFile());
                    }
                    Intent openIntent =new Intent(Intent.ACTION_VIEW, fileUri);
                    openIntent.setDataAndType(fileUri,"image/*");
                    openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // With no app able to view images, startActivity would throw, so a toast is
                    // shown instead.
                    if (openIntent.resolveActivity(context.getPackageManager())!=null)
                    {
                        context.startActivity(openIntent);

                    }else {
                        Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
                    }

                }
            });
            delete_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The File is captured now, not the position, so the dialog acts on this file
                  // even if rows shift before the user answers.
                  final File file = data.get(getAdapterPosition());
                  AlertDialog.Builder deleteDialog = new AlertDialog.Builder(context);
                    deleteDialog.setTitle("Delete");
                    deleteDialog.setMessage("Do you want to delete ?");
                    deleteDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           // The file's position is looked up when "yes" is pressed, so it accounts
                           // for rows removed while the dialog was open; -1 if its row is gone.
                           int position = data.indexOf(file);
                           // The list and the adapter change only after the file is deleted from
                           // disk; if delete returns false, nothing changes.
                           if (position != -1 && data.get(position).exists()){
                              if (data.get(position).delete()){
                                  // The entry is removed before notifying so the adapter's count
                                  // already matches: with 3 files, deleting position 1 leaves a
                                  // count of 2, and the old position 2 becomes 1.
                                  data.remove(position);
                                  notifyItemRemoved(position);
                                  notifyDataSetChanged();
                                  dialog.dismiss();
                              }
                           }
                        }
                    });
                    deleteDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    deleteDialog.create();
                    deleteDialog.show();
                }
            });
            share_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SEND carries the file in EXTRA_STREAM, and the read-grant flag lets
                    // the receiving app open the content URI.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    Uri shareableUri;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        shareableUri= FileProvider.getUriForFile(context,"com.selvinor.sketch.picture.art.editor.photomaker.fileprovider",data.get(getAdapterPosition()));
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);}else {
                        shareableUri=Uri.fromFile(data.get(getAdapterPosition()));
                    }
                    share.setType("image/*");
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.putExtra(Intent.EXTRA_STREAM,shareableUri);
                    context.startActivity(share);
                }
            });

        }
    }
}
