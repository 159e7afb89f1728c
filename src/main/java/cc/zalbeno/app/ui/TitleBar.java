/*
 * TitleBar is a compound title bar: it inflates its own layout into itself, reads its settings
 * from the XML attributes, and sends clicks on its back, action and nav areas to listeners the
 * caller registers. The constructor caches the child views, then reads the attributes by styleable
 * index. Each value goes through the same public setters that callers use later. The click lambdas
 * read the listener fields only when a click happens, so a listener set after inflation still
 * takes effect. Back click handling and nav click handling are bound only when those areas are
 * shown from XML; action handling is always bound.
 */
package cc.zalbeno.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.zalbeno.app.R;

/**
 * 标题条，主要作用是识别布局文件的配置信息，并实现点击事件的调度
 */

public class TitleBar extends RelativeLayout {

	/**
	 * Child views are cached once after inflation so that the setters can reach them without
	 * looking them up again.
	 */
	private TextView txtTitle;
	private LinearLayout layoutBack;
	private TextView txtBack;
	private ImageView imgBack;
	private LinearLayout layoutAction;
	private TextView txtAction;
	private ImageView imgAction;
	private LinearLayout layoutNav;
	private TextView txtNav;
	private ImageView imgNav;


	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children straight into this
		// RelativeLayout, so the findViewById calls below search its own subtree.
		inflater.inflate(R.layout.ui_title_bar, this);

		txtTitle = findViewById(R.id.txtTitle);

		layoutBack = findViewById(R.id.layoutBack);
		txtBack = findViewById(R.id.txtBack);
		imgBack = findViewById(R.id.imgBack);

		layoutAction = findViewById(R.id.layoutAction);
		txtAction = findViewById(R.id.txtAction);
		imgAction = findViewById(R.id.imgAction);

		layoutNav = findViewById(R.id.layoutNav);
		txtNav = findViewById(R.id.txtNav);
		imgNav = findViewById(R.id.imgNav);

		// 读取配置信息（按 R.styleable.TitleBar 中的属性下标）
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);

		// Each numeric index must match the attribute order in R.styleable.TitleBar. A missing
		// attribute gives null for text, false for the boolean flags and 0 for the resource ids.
		String title = typedArray.getString(9);
		boolean back_show = typedArray.getBoolean(7, false);
		String back_text = typedArray.getString(3);
		int back_icon = typedArray.getResourceId(2, 0);
		boolean action_show = typedArray.getBoolean(6, false);
		String action_text = typedArray.getString(1);
		int action_icon = typedArray.getResourceId(0, 0);

		boolean nav_show=typedArray.getBoolean(8,false);
		String nav_text=typedArray.getString(5);
		int nav_icon=typedArray.getResourceId(4, 0);

		// The TypedArray is recycled only after every value has been copied into locals, because
		// it must not be read once recycled.
		typedArray.recycle();

		// 配置并绑定事件
		this.setTitle(title);

		this.setBackVisible(back_show);
		// Text and icon are applied only when present, so the layout's own defaults stay in place
		// when an attribute is absent.
		if(back_show) {
			if(back_text != null)
				this.setBackText(back_text);
			if(back_icon != 0)
				this.setBackIcon(back_icon);

			// 绑定事件
			layoutBack.setOnClickListener(v -> {
												// The listener is read when the click happens rather
												// than when the lambda is created, so
												// setOnBackClickListener works at any time. With no
												// listener, the click finishes the host, but only if
												// the context is an Activity.
												if(listenerBack != null)
												{
													listenerBack.onBackClick();
												}
												else
												{
													// 未设置监听器，默认行为为 finish
													if (context instanceof Activity)
														((Activity)context).finish();
												}
											}
			);
		}

		this.setActionVisible(action_show);
		// Unlike back and nav, action text and icon are always applied: null text becomes empty
		// and icon 0 clears the image, through the setters.
		this.setActionText(action_text);
		this.setActionIcon(action_icon);

		// 绑定事件
		layoutAction.setOnClickListener(v -> {
											// The clicked layout itself is passed to the listener,
											// which lets the caller anchor something such as a
											// popup to it.
											if(listenerAction != null)
												listenerAction.onActionClick(layoutAction);

											// 未设置监听器时啥也不干
										}
		);

		this.setNavVisible(nav_show);
		if(nav_show)
		{
			if(nav_text!=null)
				this.setNavText(nav_text);
			if(nav_icon!=0)
				this.setNavIcon(nav_icon);

			// Nav click handling is attached only when nav_show is true, so showing nav later with
			// setNavVisible gives a visible area with no click dispatch.
			layoutNav.setOnClickListener(v->{
				if(listenerNav!=null)
					listenerNav.onNavClick(layoutNav);
			});
		}
	}
	/**
	 * Built from code: inflated like the XML constructor, with every attribute at its default.
	 */
	public TitleBar(Context context) {
		this(context, null);
	}

	public void setTitle(String title) {
		txtTitle.setText(title);
	}


		/**
		 * GONE rather than INVISIBLE is used, so a hidden area frees its space in the
		 * RelativeLayout.
		 */
		public void setNavVisible(boolean visible) {
			if(visible)
				layoutNav.setVisibility(VISIBLE);
			else
				layoutNav.setVisibility(GONE);
		}

		public void setNavText(String text) {
			txtNav.setText(text);
		}

		public void setNavIcon(int res_id) {
			imgNav.setImageResource(res_id);
		}

	public void setBackVisible(boolean visible) {
		if(visible)
			layoutBack.setVisibility(VISIBLE);
		else
			layoutBack.setVisibility(GONE);
	}

	public void setBackText(String text) {
		txtBack.setText(text);
	}

	/**
	 * A res_id of 0 clears the image instead of loading a resource.
	 */
	public void setBackIcon(int res_id) {
		if(res_id != 0)
			imgBack.setImageResource(res_id);
		else
			imgBack.setImageBitmap(null);
	}

	/**
	 * It stays null until set; the back click then falls back to finishing the Activity.
	 */
	private OnBackClickListener listenerBack = null;

	public void setOnBackClickListener(OnBackClickListener listener) {
		listenerBack = listener;
	}

	public interface OnBackClickListener {
		void onBackClick();
	}


	public void setActionVisible(boolean visible) {
		if(visible)
			layoutAction.setVisibility(VISIBLE);
		else
			layoutAction.setVisibility(GONE);
	}

	public void setActionText(String text) {
		// Null is turned into an empty string, so null from a missing XML attribute simply blanks
		// the label.
		if(text == null)
			text = "";
		txtAction.setText(text);
	}

	/**
	 * A res_id of 0 clears the image, which is the default the constructor passes when no action
	 * icon is configured.
	 */
	public void setActionIcon(int res_id) {
		if(res_id != 0)
			imgAction.setImageResource(res_id);
		else
			imgAction.setImageBitmap(null);
	}

	private OnActionClickListener listenerAction = null;

	public void setOnActionClickListener(OnActionClickListener listener) {
		listenerAction = listener;
	}

	public interface OnActionClickListener {
		void onActionClick(View view);
	}

	private OnNavClickListener listenerNav = null;

	public void setOnNavClickListener(OnNavClickListener listener) {
		listenerNav = listener;
	}

	public interface OnNavClickListener {
		void onNavClick(View view);
	}

}
