/*
 * Connects this module's two layouts to their binding classes for the data binding runtime.
 * getDataBinder turns a layout resource id into a local number through INTERNAL_LAYOUT_ID_LOOKUP.
 * It then checks the root view's tag against the expected "layout/..._0" string and builds the
 * matching Impl. getLayoutId does the reverse lookup from tag to layout id, and
 * convertBrIdToString maps the two known BR ids back to names. collectDependencies adds the base
 * adapters mapper so that layouts from that library can be resolved as well.
 */
package com.zennoza.library_camera;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zennoza.library_camera.databinding.FragmentCameraVideoBindingImpl;
import com.zennoza.library_camera.databinding.FragmentVideoPreviewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 marks a
   * layout that is not in this table.
   */
  private static final int LAYOUT_FRAGMENTCAMERAVIDEO = 1;

  private static final int LAYOUT_FRAGMENTVIDEOPREVIEW = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_camera_video, LAYOUT_FRAGMENTCAMERAVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_video_preview, LAYOUT_FRAGMENTVIDEOPREVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.fragment_video_preview gives 2, while a layout from another module
    // gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view carries the layout tag, and without it the layout cannot be matched, so a
      // missing tag throws instead of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCAMERAVIDEO: {
          // A known layout id with a different tag throws IllegalArgumentException rather than
          // building a binding for the wrong view tree.
          if ("layout/fragment_camera_video_0".equals(tag)) {
            return new FragmentCameraVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTVIDEOPREVIEW: {
          if ("layout/fragment_video_preview_0".equals(tag)) {
            return new FragmentVideoPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_video_preview is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0, which means no layout is known for that tag.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 and 97 are in the table, so any other id returns null, which SparseArray.get
    // gives for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(97, "viewModel");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/fragment_camera_video_0", R.layout.fragment_camera_video);
      sKeys.put("layout/fragment_video_preview_0", R.layout.fragment_video_preview);
    }
  }
}
