/*
 * Lets the user drag and resize the emulated screens and the on-screen controls over a snapshot of
 * the current frame buffers, then saves the result through LayoutStore as a global or per-game
 * layout. onCreate reads the layout type from the launching intent, derives the size limits,
 * builds the views in createLayout and positions the controls with applyCtrlLayout. After that,
 * touches go to onTouch, buttons to onClick and the size slider to onProgressChanged. The
 * ctrlEditing flag decides whether those handlers act on the selected screen or on the selected
 * control. layoutConfig and layoutSet are the working copies that the save buttons write back:
 * screen positions are read from the views at save time, while control positions are copied only
 * when control editing is confirmed.
 */
package com.aldetro.drasticcn.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldetro.drasticcn.DraSticJNI;
import com.aldetro.drasticcn.LayoutStore;
import com.aldetro.drasticcn.config.CtrlLayoutSet;
import com.aldetro.drasticcn.config.DrasticSettings;
import com.aldetro.drasticcn.config.ScreenLayoutConfig;
import com.aldetro.drasticcnqv.R;
import com.aldetro.drasticcn.ui.pad.VirtualPad;

public class Customizer extends Activity implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	
	/**
	 * Button ids for integer scales 1x to 8x, indexed so that entry i sets factor i+1. onCreate
	 * uses the same index to hide buttons whose height would not fit.
	 */
	private static final int toolButtonIds[] = { R.id.btn_tool_1x, R.id.btn_tool_2x, R.id.btn_tool_3x, R.id.btn_tool_4x, R.id.btn_tool_5x, R.id.btn_tool_6x, R.id.btn_tool_7x, R.id.btn_tool_8x };
	
	private LinearLayout bottomBar;
	private LinearLayout zoomBar;
	private LinearLayout toolsBar;
	private LinearLayout saveMenu;
	private LinearLayout ctrlMenu;
	private LinearLayout ctrlMenuRight;
	private LinearLayout topScreen;
	private LinearLayout bottomScreen;
	/**
	 * Screen that the tools, alignment and slider act on. It is set by a touch on a screen, or set
	 * up front in createLayout when there is only one screen; while it is null, several buttons
	 * only show a toast.
	 */
	private LinearLayout selectedScreen;
	
	private LayoutStore layoutStore;
	private ScreenLayoutConfig layoutConfig;
	private CtrlLayoutSet layoutSet;
	/**
	 * Slider value that gives the smallest screen height, 96 pixels, in thousandths of
	 * maxScreenSize. toggleFullSize shrinks to it.
	 */
	private int minScaleProgress;
	/**
	 * True while the zoom bar is open. A touch on a screen then also moves the slider to that
	 * screen's size.
	 */
	private boolean resizing;
	private float aspectRatio;
	/**
	 * Largest screen or control height in pixels. Slider progress 1000 maps to this value, and
	 * viewHeightRatio divides by it.
	 */
	private float maxScreenSize;
	/**
	 * Upper bound on a control's width in scaleCtrl.
	 */
	private float maxScreenWidth;
	private boolean extraToolsOpen;
	private boolean ctrlEditing;
	private boolean hasGameLayout;
	private boolean hasDefaultLayout;
	private int layoutType;
	/**
	 * Tracks which stored layout the editor shows (per-game, global or new). The swap button reads
	 * it to pick the other one.
	 */
	private LayoutMode layoutMode;
	
	private ImageView dpadView = null;
	private ImageView buttonsView = null;
	private ImageView lView = null;
	private ImageView rView = null;
	private ImageView selectView = null;
	private ImageView startView = null;
	/**
	 * Control that the last edit-mode touch picked. It is the target of resize and show/hide.
	 */
	private ImageView selectedCtrl = null;
	
	/**
	 * Header text saved on entering control editing and restored on leaving it.
	 */
	private String savedTitle;
	
	private ScreenMetrics screenMetrics;
	
	/**
	 * Reads the layout type from the "LAYOUT" extra and picks the orientation and size limits. It
	 * builds and shows the views, then hooks up every button and the slider. The bars are brought
	 * to the front after the screens and controls have been added.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// getExtras() is dereferenced directly, so the launching intent must carry extras
		// containing "LAYOUT".
		layoutType = this.getIntent().getExtras().getInt( "LAYOUT" );
		resizing = false;
		extraToolsOpen = false;
		ctrlEditing = false;
		screenMetrics = TextureLoader.getScreenMetrics( this );
		// The long and short sides are passed to LayoutStore and do not depend on the current
		// orientation; saved control coordinates are expressed against them.
		int screenLongSide = screenMetrics.width > screenMetrics.height ? screenMetrics.width : screenMetrics.height;
		int screenShortSide = screenMetrics.width > screenMetrics.height ? screenMetrics.height : screenMetrics.width;
		
		layoutStore = new LayoutStore( this.getApplicationContext(), screenLongSide, screenShortSide );
		// Type 2 runs in portrait, where a screen may take three quarters of the width. In the
		// other types it may take the full height. The product width * 3 is divided as an int
		// before it becomes a float, so a width of 1080 gives 810.
		if( layoutType == 2 ) {
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			maxScreenSize = screenMetrics.width * 3 / 4;
		}	
		else {
			this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			maxScreenSize = screenMetrics.height;
		}
		
		maxScreenWidth = screenMetrics.width;
		// With a height of 1080 this gives 96 / 1080 * 1000 = 88.9, truncated to 88. In portrait
		// with maxScreenSize 810 it gives 118.
		minScaleProgress = (int)(96 / maxScreenSize * 1000);
		
		// Type 4 screens take the device's own proportions; every other type keeps 256:192, that
		// is 1.333. scaleScreen uses this ratio to derive the width from the height.
		if( layoutType == 4 )
			aspectRatio = (float)screenMetrics.width / (float)screenMetrics.height;
		else
			aspectRatio = (float)256 / (float)192;
		
		// createLayout must run first because it creates the six control views. applyCtrlLayout
		// then resets their size and margins, including the portrait coordinate conversion that
		// createLayout does not apply.
		RelativeLayout layout = createLayout();
		this.setContentView( layout );
		applyCtrlLayout( layoutSet );
		
		bottomBar = (LinearLayout)findViewById( R.id.custom_bottom_bar );
		zoomBar = (LinearLayout)findViewById( R.id.custom_zoombar );
		toolsBar = (LinearLayout)findViewById( R.id.custom_tools );
		saveMenu = (LinearLayout)findViewById( R.id.custom_save_menu );
		ctrlMenu = (LinearLayout)findViewById( R.id.custom_ctrl_menu );
		ctrlMenuRight = (LinearLayout)findViewById( R.id.custom_ctrl_menu_r );
		
		ViewHelper.applyTypeface( ViewHelper.getTypeface( getApplicationContext() ), bottomBar );
		ViewHelper.applyTypeface( ViewHelper.getTypeface( getApplicationContext() ), zoomBar );
		ViewHelper.applyTypeface( ViewHelper.getTypeface( getApplicationContext() ), saveMenu );
		ViewHelper.applyTypeface( ViewHelper.getTypeface( getApplicationContext() ), ctrlMenu );
		if( ctrlMenuRight != null )
			ViewHelper.applyTypeface( ViewHelper.getTypeface( getApplicationContext() ), ctrlMenuRight );
	
		// createLayout added the screens and controls after the inflated bars, so they would draw
		// on top of them. Bringing each bar forward here, in this order, leaves the title holder
		// topmost.
		layout.bringChildToFront( bottomBar );
		layout.bringChildToFront( zoomBar );
		layout.bringChildToFront( toolsBar );
		layout.bringChildToFront( saveMenu );
		layout.bringChildToFront( ctrlMenu );
		if( ctrlMenuRight != null )
			layout.bringChildToFront( ctrlMenuRight );
		
		layout.bringChildToFront( findViewById( R.id.btn_custextra ) );
		layout.bringChildToFront( findViewById( R.id.custom_title_holder ) );
		
		((Button)findViewById( R.id.btn_custextra )).setTypeface( ViewHelper.getTypeface( getApplicationContext() ) );
		((TextView)findViewById( R.id.custom_title )).setTypeface( ViewHelper.getTypeface( getApplicationContext() ) );
		
		// Asks whether a global (false) and a per-game (true) layout exist for this type. The
		// answers choose the title, the starting layoutMode and which buttons are greyed out.
		hasDefaultLayout = DrasticSettings.hasLayout( layoutType, false );
		hasGameLayout = DrasticSettings.hasLayout( layoutType, true );
		
		// A per-game layout wins when both exist, which matches createLayout loading with game
		// layouts allowed.
		if( hasGameLayout ) { 
			((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_forgameheader ) );
			layoutMode = LayoutMode.ForGame;
		} else if( hasDefaultLayout ) {
			((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_defaultheader ) );
			((Button)findViewById( R.id.btn_deleteforgame )).setEnabled( false );
			((Button)findViewById( R.id.btn_deleteforgame )).setTextColor( 0xFF555555 ); 
			layoutMode = LayoutMode.Global;
		} else {
			((Button)findViewById( R.id.btn_deleteforgame )).setEnabled( false );
			((Button)findViewById( R.id.btn_deleteforgame )).setTextColor( 0xFF555555 ); 
			layoutMode = LayoutMode.New;
		}
		
		// Swapping needs both layouts, so the button is disabled if either one is missing.
		if( !hasGameLayout || !hasDefaultLayout ) {
			((Button)findViewById( R.id.btn_swaplayout )).setEnabled( false );
			((Button)findViewById( R.id.btn_swaplayout )).setTextColor( 0xFF555555 );
		}
		
		// Only the bottom bar starts visible; the other menus are opened by their buttons.
		zoomBar.setVisibility( View.INVISIBLE );
		toolsBar.setVisibility( View.INVISIBLE );
		saveMenu.setVisibility( View.INVISIBLE );
		ctrlMenu.setVisibility( View.INVISIBLE );
		if( ctrlMenuRight != null )
			ctrlMenuRight.setVisibility( View.INVISIBLE );
		
		ButtonTouchListener btnTouchListener = new ButtonTouchListener( this );
		
		((Button)findViewById( R.id.btn_resetdefault )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_savedefault )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_saveforgame )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_resizescreen )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_resizeok )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_custextra )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_layoutmenu )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_swaplayout )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_deleteforgame )).setOnClickListener( this );

		((Button)findViewById( R.id.btn_editctrl )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_ctrlok )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_ctrlcancel )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_ctrldefault )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_ctrlresize )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_ctrlvisible )).setOnClickListener( this );
		
		((Button)findViewById( R.id.btn_tool_top )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_left )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_center )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_right )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_bottom )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_50h )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_50w )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_original )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_gap )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_h100 )).setOnClickListener( this );
		((Button)findViewById( R.id.btn_tool_v100 )).setOnClickListener( this );
		
		// Factor i+1 gets a click listener only if (i+1)*192 fits in maxScreenSize; otherwise its
		// button is hidden. With maxScreenSize 1080, 1x to 5x stay, since 5*192 = 960, and 6x to
		// 8x are hidden, since 6*192 = 1152.
		for( int i=0; i<8; i++ )
			if( (i+1) * 192 <= maxScreenSize )
				((Button)findViewById( toolButtonIds[i] )).setOnClickListener( this );
			else
				((Button)findViewById( toolButtonIds[i] )).setVisibility( View.INVISIBLE );
		
		((Button)findViewById( R.id.btn_resetdefault )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_savedefault )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_saveforgame )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_resizescreen )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_resizeok )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_custextra )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_layoutmenu )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_swaplayout )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_deleteforgame )).setOnTouchListener( btnTouchListener );

		((Button)findViewById( R.id.btn_editctrl )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_ctrlok )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_ctrlcancel )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_ctrldefault )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_ctrlresize )).setOnTouchListener( btnTouchListener );
		((Button)findViewById( R.id.btn_ctrlvisible )).setOnTouchListener( btnTouchListener );
		
		// Types 3 and 4 hide the gap tool (arrangeScreens). Type 4 also hides the integer scale
		// row.
		if( layoutType == 4 || layoutType == 3 ) {
			((Button)findViewById( R.id.btn_tool_gap )).setEnabled( false );
			((Button)findViewById( R.id.btn_tool_gap )).setVisibility( View.INVISIBLE );
		}
		
		if( layoutType == 4 ) {
			((LinearLayout)findViewById( R.id.custom_intscale ) ).setVisibility( View.INVISIBLE );
		}
		
		((SeekBar)findViewById( R.id.sb_screensize )).setOnSeekBarChangeListener(this);
	}
	
	// Width-to-height ratio of each control's image
	private float ctrlScale( View v ) {
		float scale;
		// scaleCtrl multiplies a height by this value to get the width, so each control image
		// keeps its proportions while it is resized.
		if( v == lView || v == rView ) {
			scale = 3.030303f;
		} else if( v == startView || v == selectView ) {
			scale = 1.923077f; 
		} else {
			scale = 1.0f;
		}
		
		return scale;
	}
	
	/**
	 * Returns a view's current height in thousandths of maxScreenSize, the same scale the slider
	 * uses. A 540-pixel view with maxScreenSize 1080 gives 500; null gives 0.
	 */
	private int viewHeightRatio( View v ) {

		return v != null ?
				(int)((v.getHeight() / maxScreenSize ) * 1000.0f)
				: 0;
	}
	
	/**
	 * Called on a double tap. A screen below 95% of the maximum height jumps to full size;
	 * otherwise it drops to the minimum, and the slider follows in both cases. Both paths act on
	 * selectedScreen through scaleScreen, not on v itself.
	 */
	private void toggleFullSize( View v ) {
		if( viewHeightRatio( v )  < 950 ) {
			scaleScreen( 1000 );
			((SeekBar)findViewById( R.id.sb_screensize )).setProgress( 1000 );
		} else {
			scaleScreen( minScaleProgress );
			((SeekBar)findViewById( R.id.sb_screensize )).setProgress( minScaleProgress );
		}
	}
	
	/**
	 * Copies the visibility flags, sizes and positions of the six control views into layoutSet.
	 * The views' layout params are the source, so any drag or resize since the last apply is
	 * captured.
	 */
	private void saveCtrlLayout() {
		RelativeLayout.LayoutParams dpadLayout = (RelativeLayout.LayoutParams)dpadView.getLayoutParams();
		RelativeLayout.LayoutParams buttonsLayout = (RelativeLayout.LayoutParams)buttonsView.getLayoutParams();
		RelativeLayout.LayoutParams lLayout = (RelativeLayout.LayoutParams)lView.getLayoutParams();
		RelativeLayout.LayoutParams rLayout = (RelativeLayout.LayoutParams)rView.getLayoutParams();
		RelativeLayout.LayoutParams selectLayout = (RelativeLayout.LayoutParams)selectView.getLayoutParams();
		RelativeLayout.LayoutParams startLayout = (RelativeLayout.LayoutParams)startView.getLayoutParams();
		
		// Visibility comes from each view's ViewTag, where the show/hide button keeps it, not from
		// the view's own visibility. In edit mode every control is shown on screen, whatever its
		// flag says.
		layoutSet.dpad.visible = ((ViewTag)dpadView.getTag()).visible;
		layoutSet.faceButtons.visible = ((ViewTag)buttonsView.getTag()).visible;
		layoutSet.leftShoulder.visible = ((ViewTag)lView.getTag()).visible;
		layoutSet.rightShoulder.visible = ((ViewTag)rView.getTag()).visible;
		layoutSet.start.visible = ((ViewTag)startView.getTag()).visible;
		layoutSet.select.visible = ((ViewTag)selectView.getTag()).visible;

		// Portrait layouts are stored in the frame of a virtual landscape screen whose height is
		// the short side. Stored x is the view's top margin, and stored y is the short side minus
		// the view's right edge. Width and height trade places. For a short side of 1080, a dpad at
		// left 100, top 50 and size 300 is stored as x 50, y 680. applyCtrlLayout reverses this
		// exactly, so the two must change together.
		if( layoutType == 2 ) {
			//// Invert save to correlate virtual landscape layout
			int virtualScreenWidth = layoutStore.getShortSide();
			layoutSet.dpad.width = dpadLayout.height;
			layoutSet.dpad.height = dpadLayout.width;
			layoutSet.dpad.x = dpadLayout.topMargin;
			layoutSet.dpad.y = virtualScreenWidth - (dpadLayout.leftMargin + layoutSet.dpad.width);
			
			layoutSet.leftShoulder.width = lLayout.height;
			layoutSet.leftShoulder.height = lLayout.width;
			layoutSet.leftShoulder.x = lLayout.topMargin;
			layoutSet.leftShoulder.y = virtualScreenWidth - (lLayout.leftMargin + layoutSet.leftShoulder.height);
			
			layoutSet.rightShoulder.width = rLayout.height;
			layoutSet.rightShoulder.height = rLayout.width;
			layoutSet.rightShoulder.x = rLayout.topMargin;
			layoutSet.rightShoulder.y = virtualScreenWidth - (rLayout.leftMargin + layoutSet.rightShoulder.height);
			
			layoutSet.select.width = selectLayout.height;
			layoutSet.select.height = selectLayout.width;
			layoutSet.select.x = selectLayout.topMargin;
			layoutSet.select.y = virtualScreenWidth - (selectLayout.leftMargin + layoutSet.select.height);
			
			layoutSet.start.width = startLayout.height;
			layoutSet.start.height = startLayout.width;
			layoutSet.start.x = startLayout.topMargin;
			layoutSet.start.y = virtualScreenWidth - (startLayout.leftMargin + layoutSet.start.height);
			
			layoutSet.faceButtons.width = buttonsLayout.height;
			layoutSet.faceButtons.height = buttonsLayout.width;
			// Face buttons are stored by their center, not their corner, in both orientations.
			// applyCtrlLayout subtracts half the size to get back to a margin.
			layoutSet.faceButtons.x = buttonsLayout.topMargin + buttonsLayout.width / 2;
			layoutSet.faceButtons.y = virtualScreenWidth - ( buttonsLayout.leftMargin + buttonsLayout.height / 2 );
		} else {
			// Landscape controls are stored as plain left/top margins and sizes in screen pixels.
			layoutSet.dpad.x = dpadLayout.leftMargin;
			layoutSet.dpad.y = dpadLayout.topMargin;
			layoutSet.dpad.width = dpadLayout.width;
			layoutSet.dpad.height = dpadLayout.height;
			
			layoutSet.leftShoulder.x = lLayout.leftMargin;
			layoutSet.leftShoulder.y = lLayout.topMargin;
			layoutSet.leftShoulder.width = lLayout.width;
			layoutSet.leftShoulder.height = lLayout.height;
			
			layoutSet.rightShoulder.x = rLayout.leftMargin;
			layoutSet.rightShoulder.y = rLayout.topMargin;
			layoutSet.rightShoulder.width = rLayout.width;
			layoutSet.rightShoulder.height = rLayout.height;
			
			layoutSet.select.x = selectLayout.leftMargin;
			layoutSet.select.y = selectLayout.topMargin;
			layoutSet.select.width = selectLayout.width;
			layoutSet.select.height = selectLayout.height;
			
			layoutSet.start.x = startLayout.leftMargin;
			layoutSet.start.y = startLayout.topMargin;
			layoutSet.start.width = startLayout.width;
			layoutSet.start.height = startLayout.height;
			
			// A 300-pixel face button block at left 1500, top 600 is stored as center x 1650, y
			// 750.
			layoutSet.faceButtons.x = buttonsLayout.leftMargin + buttonsLayout.width / 2;
			layoutSet.faceButtons.y = buttonsLayout.topMargin + buttonsLayout.height / 2;
			layoutSet.faceButtons.width = buttonsLayout.width;
			layoutSet.faceButtons.height = buttonsLayout.height;
		}
	}
	
	/**
	 * Writes the visible flag into the view's existing ViewTag, so the view's touch and tap state
	 * is kept.
	 */
	private void setCtrlVisible( ImageView v, boolean visible ) {
		ViewTag tag = (ViewTag)v.getTag();
		tag.visible = visible;
		v.setTag(tag);
	}
	
	/**
	 * Pushes a CtrlLayoutSet onto the six control views. It is used at start-up, on cancel, on
	 * reload and reset, and with VirtualPad's default set. The views' ViewTag visible flags are
	 * set from the set as well, and layoutSet itself is not changed here.
	 */
	private void applyCtrlLayout( CtrlLayoutSet layoutSet ) {
		RelativeLayout.LayoutParams dpadLayout = (RelativeLayout.LayoutParams)dpadView.getLayoutParams();
		RelativeLayout.LayoutParams buttonsLayout = (RelativeLayout.LayoutParams)buttonsView.getLayoutParams();
		RelativeLayout.LayoutParams lLayout = (RelativeLayout.LayoutParams)lView.getLayoutParams();
		RelativeLayout.LayoutParams rLayout = (RelativeLayout.LayoutParams)rView.getLayoutParams();
		RelativeLayout.LayoutParams selectLayout = (RelativeLayout.LayoutParams)selectView.getLayoutParams();
		RelativeLayout.LayoutParams startLayout = (RelativeLayout.LayoutParams)startView.getLayoutParams();
		
		// Only the ViewTag flags change here; the views' actual visibility is controlled by
		// setCtrlEditMode.
		setCtrlVisible( dpadView, layoutSet.dpad.visible );
		setCtrlVisible( buttonsView, layoutSet.faceButtons.visible );
		setCtrlVisible( lView, layoutSet.leftShoulder.visible );
		setCtrlVisible( rView, layoutSet.rightShoulder.visible );
		setCtrlVisible( startView, layoutSet.start.visible );
		setCtrlVisible( selectView, layoutSet.select.visible );
		
		// The dpad and the face buttons are square; both take their width for both dimensions in
		// either orientation.
		dpadLayout.width = dpadLayout.height = layoutSet.dpad.width;
		buttonsLayout.width = buttonsLayout.height = layoutSet.faceButtons.width;
		
		// This is the inverse of the portrait mapping in saveCtrlLayout. The left margin is the
		// short side minus (stored y plus extent), and the top margin is stored x. With short side
		// 1080, stored dpad y 680 and width 300, the left margin comes back as 100.
		if( layoutType == 2 ) {
			int virtualScreenWidth = layoutStore.getShortSide();
			
			// Both shoulders take the left shoulder's size; the right shoulder's stored width and
			// height are not read here.
			lLayout.width = rLayout.width = layoutSet.leftShoulder.height;
			lLayout.height = rLayout.height = layoutSet.leftShoulder.width;
			
			dpadLayout.leftMargin = virtualScreenWidth - ( layoutSet.dpad.y + layoutSet.dpad.width );
			dpadLayout.topMargin = layoutSet.dpad.x;

			// The stored center is turned back into a corner margin. The top uses x minus half the
			// height, and the left uses the short side minus (y plus half the width).
			buttonsLayout.leftMargin = virtualScreenWidth - ( layoutSet.faceButtons.y + layoutSet.faceButtons.width / 2 );
			buttonsLayout.topMargin = layoutSet.faceButtons.x - layoutSet.faceButtons.height / 2;
			
			lLayout.leftMargin = virtualScreenWidth - ( layoutSet.leftShoulder.y + layoutSet.leftShoulder.height );
			lLayout.topMargin = layoutSet.leftShoulder.x;
			
			rLayout.leftMargin = virtualScreenWidth - ( layoutSet.rightShoulder.y + layoutSet.rightShoulder.height );
			rLayout.topMargin = layoutSet.rightShoulder.x;

			// Select and start swap width and height on the way back, mirroring the swap in
			// saveCtrlLayout.
			selectLayout.width = layoutSet.select.height;
			selectLayout.height = layoutSet.select.width;
			startLayout.width = layoutSet.start.height;
			startLayout.height = layoutSet.start.width;
			selectLayout.topMargin = layoutSet.select.x;
			startLayout.topMargin = layoutSet.start.x;
			selectLayout.leftMargin = virtualScreenWidth - ( layoutSet.select.y + layoutSet.select.height );
			startLayout.leftMargin = virtualScreenWidth - ( layoutSet.start.y + layoutSet.start.height );
		} else {
			// Landscape applies the stored values directly, again taking both shoulder sizes from
			// the left shoulder.
			lLayout.width = rLayout.width = layoutSet.leftShoulder.width;
			lLayout.height = rLayout.height = layoutSet.leftShoulder.height;
			dpadLayout.leftMargin = layoutSet.dpad.x;
			dpadLayout.topMargin = layoutSet.dpad.y;

			// A center of 1650, 750 with size 300 gives margins 1500, 600.
			buttonsLayout.leftMargin = layoutSet.faceButtons.x - layoutSet.faceButtons.width / 2;
			buttonsLayout.topMargin = layoutSet.faceButtons.y - layoutSet.faceButtons.height / 2;
			
			lLayout.leftMargin = layoutSet.leftShoulder.x;
			lLayout.topMargin = layoutSet.leftShoulder.y;
			rLayout.leftMargin = layoutSet.rightShoulder.x;
			rLayout.topMargin = layoutSet.rightShoulder.y;

			selectLayout.width = layoutSet.select.width;
			selectLayout.height = layoutSet.select.height;
			selectLayout.leftMargin = layoutSet.select.x;
			selectLayout.topMargin = layoutSet.select.y;
			startLayout.width = layoutSet.start.width;
			startLayout.height = layoutSet.start.height;
			startLayout.leftMargin = layoutSet.start.x;
			startLayout.topMargin = layoutSet.start.y;
		}
		// The params objects were changed in place; setting them again makes each view lay itself
		// out again.
		dpadView.setLayoutParams( dpadLayout );
		buttonsView.setLayoutParams( buttonsLayout );
		lView.setLayoutParams( lLayout );
		rView.setLayoutParams( rLayout );
		selectView.setLayoutParams( selectLayout );
		startView.setLayoutParams( startLayout );
	}
	
	/**
	 * Places the two screens as a stacked pair, one screen height of 192 units plus a 92-unit gap
	 * apart. Portrait keeps the smaller screen's size and centers the pair vertically. Landscape
	 * sizes the pair to fill the height exactly.
	 */
	private void arrangeScreens() {
		RelativeLayout.LayoutParams topScreenLayout = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		RelativeLayout.LayoutParams bottomScreenLayout = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
		
		if( layoutType == 2 ) {
			// If the heights differ, the larger screen takes the smaller one's width and height,
			// so both are equal before the gap is computed.
			if( topScreenLayout.height != bottomScreenLayout.height ) {
				if( topScreenLayout.height < bottomScreenLayout.height ) {
					bottomScreenLayout.width = topScreenLayout.width;
					bottomScreenLayout.height = topScreenLayout.height;
				} else {
					topScreenLayout.width = bottomScreenLayout.width;
					topScreenLayout.height = bottomScreenLayout.height;
				}
			}
			
			// Scale is measured in multiples of 192. At a height of 384 the factor is 2 and the
			// pair spans 2 * 476 = 952 pixels.
			float factor = topScreenLayout.height / 192.0f;
			int dualTotalHeight = (int)(factor * (192 * 2 + 92));
			
			// If the pair is taller than the display, the factor is recomputed so that 476 units
			// fill the height exactly, and both screens are resized to 256 by 192 units at that
			// factor.
			if( dualTotalHeight > screenMetrics.height ) {
				dualTotalHeight = screenMetrics.height;
				factor = (float)screenMetrics.height / (float)(192 * 2 + 92);
				topScreenLayout.width = bottomScreenLayout.width = (int)(factor * 256f);
				topScreenLayout.height = bottomScreenLayout.height = (int)(factor * 192f);
			}
			
			// Both screens are centered horizontally. The bottom one starts 284 units (192 + 92)
			// below the top one. On a 1920-pixel-tall display with a factor of 2, the tops are 484
			// and 1052.
			topScreenLayout.leftMargin = bottomScreenLayout.leftMargin = ( screenMetrics.width - topScreenLayout.width ) / 2;
			topScreenLayout.topMargin = ( screenMetrics.height - dualTotalHeight ) / 2;
			bottomScreenLayout.topMargin = topScreenLayout.topMargin + (int)(factor * (192 + 92) );
			
		} else {
			// On a 1080-pixel height the factor is 2.269, giving screens of 580 by 435 at the top
			// edge and at 644.
			float factor = (float)screenMetrics.height / (float)(192 * 2 + 92);
			topScreenLayout.width = bottomScreenLayout.width = (int)(factor * 256f);
			topScreenLayout.height = bottomScreenLayout.height = (int)(factor * 192f);
			
			topScreenLayout.leftMargin = bottomScreenLayout.leftMargin = ( screenMetrics.width - topScreenLayout.width ) / 2; 
			topScreenLayout.topMargin = 0;
			bottomScreenLayout.topMargin = (int)(factor * (192 + 92) );
		}
		
		topScreen.setLayoutParams( topScreenLayout );
		bottomScreen.setLayoutParams( bottomScreenLayout );
	}
	
	/**
	 * Resizes selectedScreen from slider progress, 0 to 1000 thousandths of maxScreenSize. The
	 * height is clamped to 96..maxScreenSize and the width follows aspectRatio, then the screen is
	 * pushed back inside the display if it now overruns the right or bottom edge. It returns false
	 * with no selection or progress outside 0..1000, and onProgressChanged then resets the slider.
	 */
	private boolean scaleScreen( int progress ) {
		if( selectedScreen != null && progress >= 0 && progress <= 1000 ) {
			RelativeLayout.LayoutParams screenLayout = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			float originalHeight = screenLayout.height;
			// Progress 500 with maxScreenSize 1080 gives a height of 540; with the 256:192 ratio
			// the width is 720.
			float newSize = (progress / 1000f) * maxScreenSize;
			if( newSize < 96 )
				newSize = 96;
			
			if( newSize > maxScreenSize )
				newSize = maxScreenSize;
			
			// factor times the old height gives back newSize, so the new size does not depend on
			// the old one; only the int casts truncate.
			float factor = newSize / originalHeight;
			screenLayout.height = (int)(factor * originalHeight);
			screenLayout.width = (int)(factor * originalHeight * aspectRatio);
			
			// Only the right and bottom edges are checked. A 720-wide screen at left 1500 on a
			// 1920-wide display moves to left 1200.
			if( screenLayout.leftMargin + screenLayout.width > screenMetrics.width )
				screenLayout.leftMargin = screenMetrics.width - screenLayout.width;
			if( screenLayout.topMargin + screenLayout.height > screenMetrics.height )
				screenLayout.topMargin = screenMetrics.height - screenLayout.height;
			
			selectedScreen.setLayoutParams( screenLayout );
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Resizes selectedCtrl from slider progress. The height is clamped to 32..maxScreenSize and
	 * the width comes from ctrlScale. If the width leaves 32..maxScreenWidth, it is clamped and
	 * the height is recomputed, so the proportions hold. It then pulls the control back inside the
	 * display and returns false under the same conditions as scaleScreen.
	 */
	private boolean scaleCtrl( int progress ) {
		if( selectedCtrl != null && progress >= 0 && progress <= 1000 ) {
			RelativeLayout.LayoutParams ctrlLayout = (RelativeLayout.LayoutParams)selectedCtrl.getLayoutParams();
			float originalHeight = ctrlLayout.height;
			float originalWidth = ctrlLayout.width;
			
			float scale = ctrlScale( selectedCtrl );
			
			// Controls share the screen scale: progress is thousandths of maxScreenSize, not of
			// the control's own maximum.
			float newHeight = (progress / 1000f) * maxScreenSize;
			
			if( newHeight < 32 )
				newHeight = 32;
			else if( newHeight > maxScreenSize )
				newHeight = maxScreenSize;
			
			// A shoulder at progress 100 with maxScreenSize 1080 gets height 108 and width 327.
			float newWidth = newHeight * scale;
			
			// Narrow results are widened to 32 and wide ones capped. A shoulder at progress 1000
			// with maxScreenWidth 1920 would be 3272 wide, so it becomes 1920 wide and 633 high.
			if( newWidth < 32 ) {
				newWidth = 32;
				newHeight = 32 / scale;
			} else if( newWidth > maxScreenWidth ) {
				newWidth = maxScreenWidth;
				newHeight = maxScreenWidth / scale;
			}
			
			ctrlLayout.height = (int)newHeight;
			ctrlLayout.width = (int)newWidth;
			
			// Same right and bottom overrun correction as scaleScreen.
			if( ctrlLayout.leftMargin + ctrlLayout.width > screenMetrics.width )
				ctrlLayout.leftMargin = screenMetrics.width - ctrlLayout.width;
			if( ctrlLayout.topMargin + ctrlLayout.height > screenMetrics.height )
				ctrlLayout.topMargin = screenMetrics.height - ctrlLayout.height;
			
			selectedCtrl.setLayoutParams( ctrlLayout );
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Posts the toast through runOnUiThread with a ToastRunnable, so the toast runs on the UI
	 * thread.
	 */
	private void showToast( String text ) {
		Customizer.this.runOnUiThread( new ToastRunnable( Customizer.this, text ) );
	}
	
	/**
	 * Loads the global (false) or per-game (true) layout from the store and replaces both working
	 * copies. It moves the screens and controls to match, discarding any unsaved edits.
	 */
	private void reloadLayout( boolean allowGameLayout ) {
		layoutStore.selectLayout( layoutType, allowGameLayout );
		layoutSet = layoutStore.getLayoutSet();
		layoutConfig = layoutStore.getLayoutConfig();
		
		RelativeLayout.LayoutParams screenLayout = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		screenLayout.leftMargin = layoutConfig.top.x;
		screenLayout.topMargin = layoutConfig.top.y;
		screenLayout.width = layoutConfig.top.width;
		screenLayout.height = layoutConfig.top.height;
		topScreen.setLayoutParams( screenLayout );
		// The bottom screen is updated only for dual layouts; otherwise bottomScreen may be null.
		if( layoutConfig.dual ) {
			screenLayout = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
			screenLayout.leftMargin = layoutConfig.bottom.x;
			screenLayout.topMargin = layoutConfig.bottom.y;
			screenLayout.width = layoutConfig.bottom.width;
			screenLayout.height = layoutConfig.bottom.height;
			bottomScreen.setLayoutParams( screenLayout );
		}
		applyCtrlLayout( layoutSet );
	}
	
	/**
	 * Sets exact multiples of 256x192. The size changes only when the new height fits within
	 * maxScreenSize, as onCreate's check for showing the button; otherwise only the margins are
	 * pulled back on screen. A factor outside 1..8, or no selection, returns false.
	 */
	private boolean setIntegerScale( int factor ) {
		if( selectedScreen != null && factor >= 1 && factor <= 8 ) {
			RelativeLayout.LayoutParams screenLayout = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			// Factor 3 gives 768 by 576 regardless of aspectRatio. With maxScreenSize 540 it
			// leaves the size alone and only corrects the margins.
			int newHeight = 192 * factor;
			int newWidth = 256 * factor;
			
			if( newHeight <= maxScreenSize ) {
				screenLayout.height = newHeight;
				screenLayout.width = newWidth;
			}
			
			if( screenLayout.leftMargin + screenLayout.width > screenMetrics.width )
				screenLayout.leftMargin = screenMetrics.width - screenLayout.width;
			if( screenLayout.topMargin + screenLayout.height > screenMetrics.height )
				screenLayout.topMargin = screenMetrics.height - screenLayout.height;
			
			selectedScreen.setLayoutParams( screenLayout );
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stretches the selected screen to the full display width at left 0. The height is left as is,
	 * so the aspect ratio is not kept.
	 */
	private void fitScreenWidth() {
		if( selectedScreen != null ) {
			RelativeLayout.LayoutParams screenParams =  (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			screenParams.width = screenMetrics.width;
			screenParams.leftMargin = 0;
			
			selectedScreen.setLayoutParams( screenParams );
		}
	}
	
	/**
	 * Stretches the selected screen to the full display height at top 0, leaving the width and
	 * aspect ratio as they are.
	 */
	private void fitScreenHeight() {
		if( selectedScreen != null ) {
			RelativeLayout.LayoutParams screenParams =  (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			screenParams.height = screenMetrics.height;
			screenParams.topMargin = 0;
			
			selectedScreen.setLayoutParams( screenParams );
		}
	}
	
	/**
	 * Copies the current screen positions and sizes from the views into the given config object,
	 * which the caller then hands to the store. A null config is ignored.
	 */
	private void saveScreenLayout( ScreenLayoutConfig screenLayoutConfig ) {
		 if( screenLayoutConfig != null ) {
			 RelativeLayout.LayoutParams screenLayout = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
			 screenLayoutConfig.top.x = screenLayout.leftMargin;
			 screenLayoutConfig.top.y = screenLayout.topMargin;
			 screenLayoutConfig.top.width = screenLayout.width;
			 screenLayoutConfig.top.height = screenLayout.height;
			 
			 // The bottom rectangle is written only when the config is dual and a bottom screen
			 // view exists.
			 if( screenLayoutConfig.dual && bottomScreen != null ) {
				 screenLayout = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
				 screenLayoutConfig.bottom.x = screenLayout.leftMargin;
				 screenLayoutConfig.bottom.y = screenLayout.topMargin;
				 screenLayoutConfig.bottom.width = screenLayout.width;
				 screenLayoutConfig.bottom.height = screenLayout.height;
			 }
		 }
	}
	
	/**
	 * Moves the selected screen against one display edge, or centers it on both axes, without
	 * changing its size.
	 */
	private void alignScreen( Alignment alignment ) {
		if( selectedScreen != null ) {
			RelativeLayout.LayoutParams screenParams = (RelativeLayout.LayoutParams)selectedScreen.getLayoutParams();
			
			switch( alignment ) {
				case Top:
					screenParams.topMargin = 0;
					break;
				case Bottom:
					screenParams.topMargin = screenMetrics.height - screenParams.height;
					break;
				case Left:
					screenParams.leftMargin = 0;
					break;
				case Right:
					screenParams.leftMargin = screenMetrics.width - screenParams.width;
					break;
				// Center uses integer division, so an odd leftover pixel goes to the right or
				// bottom.
				case Center:
					screenParams.topMargin = ( screenMetrics.height - screenParams.height ) / 2;
					screenParams.leftMargin = ( screenMetrics.width - screenParams.width ) / 2;
				break;
			default:
				break;
			}

			selectedScreen.setLayoutParams( screenParams );
		}
	}
	
	/**
	 * One handler serves both screens and controls. In control edit mode only the six controls can
	 * be picked and dragged; otherwise touches pick and drag a screen, and a quick second tap
	 * toggles full size. Each view's ViewTag keeps the grab offset, its size at touch-down and the
	 * last tap time between events.
	 */
	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)v.getLayoutParams();
		ViewTag vi = (ViewTag)v.getTag();
		float x, y;
		// A fresh tag stands in for views without one. It is stored back only on touch-down, so
		// tap times on an untagged view are lost until then.
		if( vi == null )
			vi = new ViewTag( this, true );
		x = 0;
		y = 0;
		
		int action = event.getActionMasked();
		int index = event.getActionIndex();
		if( ctrlEditing ) {
			switch( action ) {
				case MotionEvent.ACTION_DOWN:
					// The grab point is relative to the view, and later MOVE events subtract it
					// from raw screen coordinates so the view does not jump under the finger.
					vi.touchX = event.getX( index );
					vi.touchY = event.getY( index );
					vi.viewWidth = v.getWidth();
					vi.viewHeight = v.getHeight();

					// Only the six controls become selectable. All of them are dimmed to 0.6 and
					// the picked one is raised to 0.9, and the show/hide button text is matched to
					// its flag.
					if( v.equals( dpadView ) || v.equals(  buttonsView ) || v.equals( lView ) || v.equals( rView ) || v.equals( selectView ) || v.equals( startView ) ) {
						v.setTag( vi );
						selectedCtrl = (ImageView)v;
						setViewAlpha( dpadView, 0.6f );
						setViewAlpha( buttonsView, 0.6f );
						setViewAlpha( lView, 0.6f );
						setViewAlpha( rView, 0.6f );
						setViewAlpha( startView, 0.6f );
						setViewAlpha( selectView, 0.6f );
						setViewAlpha( selectedCtrl, 0.9f );
						if( vi.visible )
							((Button)findViewById( R.id.btn_ctrlvisible )).setText( getResources().getText( R.string.str_cm_ctrlhide ) );
						else
							((Button)findViewById( R.id.btn_ctrlvisible )).setText( getResources().getText( R.string.str_cm_ctrlshow ) );
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if( v.equals( selectedCtrl ) ){
						// Grabbed at 40,30 and dragged to raw 500,300, the control's margins
						// become 460,270.
						x = event.getRawX() - vi.touchX;
						y = event.getRawY() - vi.touchY;
						// Each axis moves only if the whole view stays on the display at that
						// position; otherwise that axis keeps its old margin while the other may
						// still move.
						if( x >= 0 && (x + vi.viewWidth) <= screenMetrics.width )
							p.leftMargin = (int)x;
						
						if( y >= 0 && (y + vi.viewHeight) <= screenMetrics.height )
							p.topMargin = (int)y;
						
						v.setLayoutParams( p );
					}
					break;
			}
		} else {
			switch( action ) {
				case MotionEvent.ACTION_DOWN:
					vi.touchX = event.getX( index );
					vi.touchY = event.getY( index );
					vi.viewWidth = v.getWidth();
					vi.viewHeight = v.getHeight();
					v.setTag( vi );
					setViewAlpha( v, 0.7f );
					
					// Any view other than topScreen is taken to be the bottom screen. The other
					// screen is dimmed to 0.4 so the selection stands out.
					if( v.equals(  topScreen ) ) {
						if( bottomScreen != null )
							setViewAlpha( bottomScreen, 0.4f );
						
						selectedScreen = topScreen;
					} else {
						setViewAlpha( topScreen, 0.4f );
						selectedScreen = bottomScreen;
					}

					// With the zoom bar open, picking another screen moves the slider to that
					// screen's size. The change comes from code, so onProgressChanged ignores it.
					if( resizing )
						((SeekBar)findViewById( R.id.sb_screensize )).setProgress( viewHeightRatio( selectedScreen ) );
					break;
					
				case MotionEvent.ACTION_MOVE:
					if( v.equals(  selectedScreen ) ) {
						x = event.getRawX() - vi.touchX;
						y = event.getRawY() - vi.touchY;
						if( x >= 0 && (x + vi.viewWidth) <= screenMetrics.width )
							p.leftMargin = (int)x;
						
						if( y >= 0 && (y + vi.viewHeight) <= screenMetrics.height )
							p.topMargin = (int)y;
						
						v.setLayoutParams( p );
					}
					break;
					
				case MotionEvent.ACTION_UP:
					long time = System.currentTimeMillis();
					long diff = time - vi.lastTapTime;
					// Two touch-ups less than 250 ms apart toggle full size. lastTapTime is left
					// at the first tap when a toggle happens.
					if( diff < 250 )
						toggleFullSize( v );
					else
						vi.lastTapTime = time;
					
					break;
			}
		}
		
		// Returning true consumes the touch-down, which is what lets the same view receive the
		// following MOVE and UP events.
		return true;
	}

	/**
	 * Dispatches every button in the editor. Save buttons write the working copies through
	 * LayoutStore and close the activity. Layout buttons swap, delete or reset the loaded layout.
	 * The control buttons drive edit mode, and the tool buttons call the screen sizing and
	 * alignment helpers on selectedScreen.
	 */
	@Override
	public void onClick( View v ) {
		switch( v.getId() ) {
			case R.id.btn_custextra:
				// The extra tools need a selected screen. Opening them hides the save menu, so
				// only one panel covers the screen.
				if( selectedScreen != null ) {
					extraToolsOpen = !extraToolsOpen;
					if( extraToolsOpen ) {
						((Button)findViewById( R.id.btn_custextra )).setText( getResources().getString( R.string.str_cm_tool_close ) );
						toolsBar.setVisibility( View.VISIBLE );
						saveMenu.setVisibility( View.INVISIBLE );
					} else {
						((Button)findViewById( R.id.btn_custextra )).setText( getResources().getString( R.string.str_cm_tool_open ) );
						toolsBar.setVisibility( View.INVISIBLE );
					}
				} else {
					showToast( getResources().getString( R.string.str_cm_selecttoast ) );
				}
				break;
			
			case R.id.btn_layoutmenu:
				if( saveMenu.getVisibility() == View.VISIBLE ) {
					saveMenu.setVisibility( View.INVISIBLE );
				} else {
					saveMenu.setVisibility( View.VISIBLE );
				}
				break;
			
			// Screen positions are read from the views now, but controls are saved as layoutSet
			// stands. Control moves count only if control editing was confirmed with OK.
			// saveLayout's first argument picks global (false) or per-game (true) storage.
			case R.id.btn_savedefault:
				saveScreenLayout( layoutConfig );
				layoutStore.saveScreenLayout( layoutConfig );
				layoutStore.saveCtrlLayout( layoutSet );
				layoutStore.saveLayout( false, layoutType );
				saveMenu.setVisibility( View.INVISIBLE );
				// Writes the layout type back into this activity's own intent before finishing.
				this.getIntent().putExtra( "LAYOUT", layoutType );
				this.finish();
				break;
			
			case R.id.btn_saveforgame:
				saveScreenLayout( layoutConfig );
				layoutStore.saveScreenLayout( layoutConfig );
				layoutStore.saveCtrlLayout( layoutSet );
				layoutStore.saveLayout( true, layoutType );
				saveMenu.setVisibility( View.INVISIBLE );
				this.getIntent().putExtra( "LAYOUT", layoutType );
				this.finish();
				break;

			// Active only when both layouts exist. It toggles between them, reloading from the
			// store, and relabels the button to offer the other one.
			case R.id.btn_swaplayout:
				if( hasGameLayout && hasDefaultLayout ) {
					if( layoutMode == LayoutMode.Global ) {
						((Button)findViewById( R.id.btn_swaplayout )).setText( getResources().getString( R.string.str_cm_editdefault ) );
						((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_forgameheader ) );
						layoutMode = LayoutMode.ForGame;
						reloadLayout( true );
					} else if( layoutMode == LayoutMode.ForGame ) {
						((Button)findViewById( R.id.btn_swaplayout )).setText( getResources().getString( R.string.str_cm_editforgame ) );
						((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_defaultheader ) );
						layoutMode = LayoutMode.Global;
						reloadLayout( false );
					}
				}
				break;
				
			// Removes the per-game layout and greys out the swap and delete buttons. It falls back
			// to the global layout if there is one, otherwise to the defaults with an empty title.
			case R.id.btn_deleteforgame:
				if( hasGameLayout ) {
					layoutStore.deleteLayout( layoutType );
					((Button)findViewById( R.id.btn_swaplayout )).setEnabled( false );
					((Button)findViewById( R.id.btn_swaplayout )).setTextColor( 0xFF555555 );
					((Button)findViewById( R.id.btn_deleteforgame )).setEnabled( false );
					((Button)findViewById( R.id.btn_deleteforgame )).setTextColor( 0xFF555555 );
					hasGameLayout = false;
					if( hasDefaultLayout ) {
						((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_defaultheader ) );
						layoutMode = LayoutMode.Global;
						reloadLayout( false );
					} else {
						((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.empty ) );
						layoutMode = LayoutMode.New;
						resetLayout();
					}
					saveMenu.setVisibility( View.INVISIBLE );
				}
				break;
				
			// Swaps the bottom bar for the zoom bar and starts the slider at the selected screen's
			// current size.
			case R.id.btn_resizescreen:
				if( selectedScreen != null ) {
					zoomBar.setVisibility( View.VISIBLE );
					bottomBar.setVisibility( View.INVISIBLE );
					saveMenu.setVisibility( View.INVISIBLE );
					((SeekBar)findViewById( R.id.sb_screensize )).setProgress( viewHeightRatio( selectedScreen ) );
					((SeekBar)findViewById( R.id.sb_screensize )).setEnabled( true );
					resizing = true;
				} else {
					showToast( getResources().getString( R.string.str_cm_selecttoast ) );
				}
				
				break;
			// Closes the zoom bar and returns to the control menus or the bottom bar, depending on
			// which mode opened it.
			case R.id.btn_resizeok:
				if( ctrlEditing ) {
					ctrlMenu.setVisibility( View.VISIBLE );
					if( ctrlMenuRight != null )
						ctrlMenuRight.setVisibility( View.VISIBLE );
				} else {
					bottomBar.setVisibility( View.VISIBLE );
				}
				
				zoomBar.setVisibility( View.INVISIBLE );
				resizing = false;
				break;
				
			// Only this path copies the dragged controls into layoutSet; it must run before
			// leaving edit mode, which hides the controls.
			case R.id.btn_ctrlok:
				saveCtrlLayout();
				setCtrlEditMode( false );
				break;
			
			// Re-applying the unchanged layoutSet restores every control's position, size and
			// visibility flag as it was before editing.
			case R.id.btn_ctrlcancel:
				setCtrlEditMode( false );
				applyCtrlLayout( layoutSet );
				break;
				
			case R.id.btn_editctrl:
				setCtrlEditMode( true );
				break;
				
			// Shows VirtualPad's default arrangement for this device size and orientation on the
			// views only. layoutSet takes it only if the user then presses OK.
			case R.id.btn_ctrldefault:
				applyCtrlLayout( VirtualPad.createLayout( this.getApplicationContext(), layoutStore.getLongSide(), layoutStore.getShortSide(), layoutType == 2 ) );
				break;
				
			// Flips only the stored visibility flag. The control stays drawn while editing; the
			// flag takes effect once saved.
			case R.id.btn_ctrlvisible:
				if( selectedCtrl != null ) {
					ViewTag vi = (ViewTag)selectedCtrl.getTag();
					vi.visible = !vi.visible;
					selectedCtrl.setTag( vi );
					
					if( vi.visible )
						((Button)findViewById( R.id.btn_ctrlvisible )).setText( getResources().getText( R.string.str_cm_ctrlhide ) );
					else
						((Button)findViewById( R.id.btn_ctrlvisible )).setText( getResources().getText( R.string.str_cm_ctrlshow ) );

				} else {
					showToast( getResources().getString( R.string.str_cm_selectctrltoast ) );
				}
				break;
				
			// Opens the shared zoom bar for the selected control. onProgressChanged sends slider
			// changes to scaleCtrl while ctrlEditing is set.
			case R.id.btn_ctrlresize:
				if( selectedCtrl != null ) {
					ctrlMenu.setVisibility( View.INVISIBLE );
					if( ctrlMenuRight != null )
						ctrlMenuRight.setVisibility( View.INVISIBLE );
					zoomBar.setVisibility( View.VISIBLE );
					((SeekBar)findViewById( R.id.sb_screensize )).setProgress( viewHeightRatio( selectedCtrl ) );
					((SeekBar)findViewById( R.id.sb_screensize )).setEnabled( true );
					resizing = true;
				} else {
					showToast( getResources().getString( R.string.str_cm_selectctrltoast ) );
				}
				break;
				
			case R.id.btn_resetdefault:
				resetLayout();
				break;
				
			case R.id.btn_tool_top: alignScreen( Alignment.Top ); break;
			case R.id.btn_tool_left: alignScreen( Alignment.Left ); break;
			case R.id.btn_tool_center: alignScreen( Alignment.Center ); break;
			case R.id.btn_tool_right: alignScreen( Alignment.Right ); break;
			case R.id.btn_tool_bottom: alignScreen( Alignment.Bottom ); break;
				
			case R.id.btn_tool_gap:
				arrangeScreens();
				break;
				
			// Portrait fills its maximum height (three quarters of the width); landscape uses 499,
			// just under half the height, so two screens fit. With a height of 1080 that is 538
			// pixels.
			case R.id.btn_tool_50h:
				if( layoutType == 2 )
					scaleScreen( 1000 );
				else
					scaleScreen( 499 );
				break;
				
			// Landscape converts half the display width into a height and then into progress. At
			// 1920 by 1080 with a ratio of 1.333, this gives 960 / 1.333 / 1080 * 1000 = 666,
			// about 959 by 719.
			case R.id.btn_tool_50w:
				if( layoutType == 2 ) {
					scaleScreen( 499 );
				} else {
					float width = screenMetrics.width / 2;
					int value = (int)((( width / aspectRatio ) / screenMetrics.height ) * 1000.0f);
					scaleScreen( value );
				}
				break;
				
			case R.id.btn_tool_v100:
				fitScreenHeight();
				break;
				
			case R.id.btn_tool_h100:
				fitScreenWidth();
				break;
				
			// Scales by 64 over portraitSize, or 48 over landscapeSize, in thousandths. When that
			// ratio would be 1 or more, it uses the full size. A landscapeSize of 96 gives
			// progress 500.
			case R.id.btn_tool_original:
				float screenSize;
				if( layoutType == 2 ) {
					screenSize = screenMetrics.portraitSize;
					if( 64f >= screenSize )
						scaleScreen( 1000 );
					else
						scaleScreen( (int)((64f / screenSize) * 1000f) );
				} else {
					screenSize = screenMetrics.landscapeSize;
					if( 48f >= screenSize )
						scaleScreen( 1000 );
					else
						scaleScreen( (int)((48f / screenSize) * 1000f) );
				}
				break;
				
			// Each integer-scale button passes its factor, matching toolButtonIds; buttons hidden
			// in onCreate never get here.
			case R.id.btn_tool_1x:
				setIntegerScale( 1 );
				break;
				
			case R.id.btn_tool_2x:
				setIntegerScale( 2 );
				break;
				
			case R.id.btn_tool_3x:
				setIntegerScale( 3 );
				break;
				
			case R.id.btn_tool_4x:
				setIntegerScale( 4 );
				break;
				
			case R.id.btn_tool_5x:
				setIntegerScale( 5 );
				break;
				
			case R.id.btn_tool_6x:
				setIntegerScale( 6 );
				break;
				
			case R.id.btn_tool_7x:
				setIntegerScale( 7 );
				break;
				
			case R.id.btn_tool_8x:
				setIntegerScale( 8 );
				break;
				
		}	
	}
	
	/**
	 * Asks the store for its default layout for this type and replaces both working copies. It
	 * moves the screens and controls to match; nothing is saved until a save button is used.
	 */
	private void resetLayout() {
		layoutStore.resetDefaults( layoutType );
		
		layoutConfig = layoutStore.getLayoutConfig();
		RelativeLayout.LayoutParams screenParams = (RelativeLayout.LayoutParams)topScreen.getLayoutParams();
		screenParams.leftMargin = layoutConfig.top.x;
		screenParams.topMargin = layoutConfig.top.y;
		screenParams.width = layoutConfig.top.width;
		screenParams.height = layoutConfig.top.height;
		topScreen.setLayoutParams( screenParams );
		
		if( layoutConfig.dual ) {
			screenParams = (RelativeLayout.LayoutParams)bottomScreen.getLayoutParams();
			screenParams.leftMargin = layoutConfig.bottom.x;
			screenParams.topMargin = layoutConfig.bottom.y;
			screenParams.width = layoutConfig.bottom.width;
			screenParams.height = layoutConfig.bottom.height;
			bottomScreen.setLayoutParams( screenParams );
		}
		
		layoutSet = layoutStore.getLayoutSet();
		applyCtrlLayout( layoutSet );
	}
	
	/**
	 * Switches between screen editing and control editing, swapping which menus and views are
	 * shown. It saves the header on entry and puts it back on exit. ctrlEditing also redirects
	 * onTouch and the slider.
	 */
	private void setCtrlEditMode( boolean editMode ) {
		if( editMode ) {
			ctrlEditing = true;
			bottomBar.setVisibility( View.INVISIBLE );
			toolsBar.setVisibility( View.INVISIBLE );
			saveMenu.setVisibility( View.INVISIBLE );
			
			ctrlMenu.setVisibility( View.VISIBLE );
			if( ctrlMenuRight != null )
				ctrlMenuRight.setVisibility( View.VISIBLE );
			
			// All six controls are shown while editing, even ones flagged hidden, so they can
			// still be picked and shown again.
			dpadView.setVisibility( View.VISIBLE );
			buttonsView.setVisibility( View.VISIBLE );
			lView.setVisibility( View.VISIBLE );
			rView.setVisibility( View.VISIBLE );
			selectView.setVisibility( View.VISIBLE );
			startView.setVisibility( View.VISIBLE );
			
			setViewAlpha( dpadView, 0.6f );
			setViewAlpha( buttonsView, 0.6f );
			setViewAlpha( lView, 0.6f );
			setViewAlpha( rView, 0.6f );
			setViewAlpha( startView, 0.6f );
			setViewAlpha( selectView, 0.6f );
			
			if( selectedScreen != null )
				setViewAlpha( selectedScreen, 0.4f );
			
			// Saves the current header text to put back on exit, since the title depends on which
			// layout is loaded.
			savedTitle = ((TextView)findViewById( R.id.custom_title )).getText().toString();
			((TextView)findViewById( R.id.custom_title )).setText( getResources().getString( R.string.str_cm_ctrlheader ) );
			
		} else {
			ctrlEditing = false;
			bottomBar.setVisibility( View.VISIBLE );
			
			ctrlMenu.setVisibility( View.INVISIBLE );
			if( ctrlMenuRight != null )
				ctrlMenuRight.setVisibility( View.INVISIBLE );
			
			// Controls are hidden again outside edit mode, so screen touches cannot land on them.
			dpadView.setVisibility( View.INVISIBLE );
			buttonsView.setVisibility( View.INVISIBLE );
			lView.setVisibility( View.INVISIBLE );
			rView.setVisibility( View.INVISIBLE );
			selectView.setVisibility( View.INVISIBLE );
			startView.setVisibility( View.INVISIBLE );
			
			if( selectedScreen != null )
				setViewAlpha( selectedScreen, 0.7f );
			
			((TextView)findViewById( R.id.custom_title )).setText( savedTitle );
		}
	}
	
	/**
	 * setAlpha exists only from API level 11, so older devices skip it and keep full opacity. Any
	 * exception from the call is ignored.
	 */
	private void setViewAlpha( View v, float alpha ) {
		if( Build.VERSION.SDK_INT >= 11 ) {
			try {
				v.setAlpha( alpha );
			} catch( Exception e ) {
				
			}
		}
	}
	/**
	 * Acts only on user drags. Calls to setProgress from code report fromUser false, so the
	 * corrections here and elsewhere do not loop back.
	 */
	@Override
	public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
		if( ctrlEditing ) {
			// If scaling is refused, the slider snaps back to the control's or screen's current
			// size.
			if( selectedCtrl != null && fromUser && !scaleCtrl( progress ) ) {
				seekBar.setProgress( viewHeightRatio( selectedCtrl ) );
			}
		} else {
			if( selectedScreen != null && fromUser && !scaleScreen( progress ) ) {
				seekBar.setProgress( viewHeightRatio( selectedScreen ) );
			}
		}
	}
	
	/**
	 * Only onProgressChanged is needed, so the drag start and end callbacks do nothing.
	 */
	@Override
	public void onStartTrackingTouch( SeekBar seekBar ) {
	}
	
	@Override
	public void onStopTrackingTouch( SeekBar seekBar ) {
	}
	
	/**
	 * Inflates the editor, loads the layout for this type (a per-game one allowed) and adds the
	 * screen and control views. The screens carry the emulator's current frame images; the
	 * controls are added hidden. Any exception during the build makes it return null.
	 */
	private RelativeLayout createLayout() {
		RelativeLayout layout = null;
		try{
			layout = (RelativeLayout)this.getLayoutInflater().inflate( R.layout.customizer, null, false );
			
			// The initial load must happen here because the screen and control views are sized
			// from layoutConfig and layoutSet.
			layoutStore.selectLayout( layoutType, true );
			layoutSet = layoutStore.getLayoutSet();
			layoutConfig = layoutStore.getLayoutConfig();
			
			// Each buffer holds one int per pixel of a 256 by 192 frame, the size the bitmaps
			// below expect.
			int screen_buf_top[] = new int[256 * 192];
			int screen_buf_bottom[] = new int[256 * 192];
			boolean swapscreen = DrasticSettings.isSwapped( this.getApplicationContext() );
			DraSticJNI.getScreenBuffers( screen_buf_top, screen_buf_bottom );

			// When screens are swapped in the settings, each view shows the other buffer's image,
			// so the preview matches the game's screen order.
			Bitmap bTop = Bitmap.createBitmap( screen_buf_top, 256, 192, Bitmap.Config.ARGB_8888 );
			BitmapDrawable bdTop = new BitmapDrawable( this.getResources(), bTop );
			Bitmap bBottom = Bitmap.createBitmap( screen_buf_bottom, 256, 192, Bitmap.Config.ARGB_8888 );
			BitmapDrawable bdBottom = new BitmapDrawable( this.getResources(), bBottom );
			
			topScreen = (LinearLayout)getLayoutInflater().inflate( R.layout.layout_screen, null, false );
			((ImageView)topScreen.findViewById( R.id.layoutscreenimg )).setBackgroundDrawable( swapscreen ? bdBottom : bdTop );
			RelativeLayout.LayoutParams screenLayout = new RelativeLayout.LayoutParams( layoutConfig.top.width, layoutConfig.top.height );
			screenLayout.leftMargin = layoutConfig.top.x;
			screenLayout.topMargin = layoutConfig.top.y;
			layout.addView( topScreen, screenLayout );
			topScreen.setOnTouchListener( this );
			
			setViewAlpha( topScreen, 0.4f );
			
			// A bottom screen view exists only for dual layouts. Otherwise the single screen is
			// selected from the start and bottomScreen stays null.
			if( layoutConfig.dual ) {
				bottomScreen = (LinearLayout)getLayoutInflater().inflate( R.layout.layout_screen, null, false );
				((ImageView)bottomScreen.findViewById( R.id.layoutscreenimg )).setBackgroundDrawable( swapscreen ? bdTop : bdBottom  );
				screenLayout = new RelativeLayout.LayoutParams( layoutConfig.bottom.width, layoutConfig.bottom.height );
				screenLayout.leftMargin = layoutConfig.bottom.x;
				screenLayout.topMargin = layoutConfig.bottom.y;
				layout.addView( bottomScreen, screenLayout );
				bottomScreen.setOnTouchListener(this);
				
				setViewAlpha( bottomScreen, 0.4f );
				
			} else {
				selectedScreen = topScreen;
				bottomScreen = null;
			}
			
			dpadView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			buttonsView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			lView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			rView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			selectView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			startView = (ImageView)getLayoutInflater().inflate( R.layout.layout_ctrl, null, false );
			
			// Each control gets a ViewTag holding its stored visibility flag, which onTouch, the
			// show/hide button and saveCtrlLayout read later.
			dpadView.setTag( new ViewTag( this, layoutSet.dpad.visible ) );
			buttonsView.setTag( new ViewTag( this, layoutSet.faceButtons.visible ) );
			lView.setTag( new ViewTag( this, layoutSet.leftShoulder.visible ) );
			rView.setTag( new ViewTag( this, layoutSet.rightShoulder.visible ) );
			selectView.setTag( new ViewTag( this, layoutSet.select.visible ) );
			startView.setTag( new ViewTag( this, layoutSet.start.visible ) );
			
			((ImageView)dpadView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_dpad );
			((ImageView)buttonsView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_buttons );
			((ImageView)lView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_l );
			((ImageView)rView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_r );
			((ImageView)startView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_start );
			((ImageView)selectView.findViewById( R.id.layoutctrlimg )).setBackgroundResource( R.drawable.ctrl_select );
			
			int buttonDiameter = layoutSet.faceButtons.width;
			int dpadSize = layoutSet.dpad.width;
			
			// Portrait stores sizes in the swapped landscape frame, so width and height trade
			// places here.
			int shoulderWidth = layoutType == 2 ? layoutSet.leftShoulder.height : layoutSet.leftShoulder.width; 
			int shoulderHeight = layoutType == 2 ? layoutSet.leftShoulder.width : layoutSet.leftShoulder.height;
			int startWidth = layoutType == 2 ? layoutSet.start.height : layoutSet.start.width;
			int startHeight = layoutType == 2 ? layoutSet.start.width : layoutSet.start.height;
			int selectWidth = layoutType == 2 ? layoutSet.select.height : layoutSet.select.width;
			int selectHeight = layoutType == 2 ? layoutSet.select.width : layoutSet.select.height;
			
			RelativeLayout.LayoutParams dpadParams = new RelativeLayout.LayoutParams( dpadSize, dpadSize );
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams( buttonDiameter, buttonDiameter );
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams( shoulderWidth, shoulderHeight );
			RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( shoulderWidth, shoulderHeight );
			RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams( startWidth, startHeight );
			RelativeLayout.LayoutParams slParams = new RelativeLayout.LayoutParams( selectWidth, selectHeight );
			
			// These margins use the stored x and y unconverted; applyCtrlLayout replaces them
			// right after in onCreate with the orientation-aware values.
			dpadParams.leftMargin = layoutSet.dpad.x;
			dpadParams.topMargin = layoutSet.dpad.y;
			buttonParams.leftMargin = layoutSet.faceButtons.x - layoutSet.faceButtons.width / 2;
			buttonParams.topMargin = layoutSet.faceButtons.y - layoutSet.faceButtons.height / 2;
			lParams.leftMargin = layoutSet.leftShoulder.x;
			lParams.topMargin = layoutSet.leftShoulder.y;
			rParams.leftMargin = layoutSet.rightShoulder.x;
			rParams.topMargin = layoutSet.rightShoulder.y;
			sParams.leftMargin = layoutSet.start.x;
			sParams.topMargin = layoutSet.start.y;
			slParams.leftMargin = layoutSet.select.x;
			slParams.topMargin = layoutSet.select.y;
			
			// Controls are added after the screens, so they draw above them.
			layout.addView( dpadView, dpadParams );
			layout.addView( buttonsView, buttonParams );
			layout.addView( lView, lParams );
			layout.addView( rView, rParams );
			layout.addView( selectView, slParams );
			layout.addView( startView, sParams );
			
			dpadView.setOnTouchListener(this);
			buttonsView.setOnTouchListener(this);
			lView.setOnTouchListener(this);
			rView.setOnTouchListener(this);
			selectView.setOnTouchListener(this);
			startView.setOnTouchListener(this);
			
			// Controls start hidden and are shown only in control edit mode.
			dpadView.setVisibility( View.INVISIBLE );
			buttonsView.setVisibility( View.INVISIBLE );
			lView.setVisibility( View.INVISIBLE );
			rView.setVisibility( View.INVISIBLE );
			selectView.setVisibility( View.INVISIBLE );
			startView.setVisibility( View.INVISIBLE );
		} catch (Exception e) {
			// On failure, null is returned to onCreate as the content view.
			layout = null;
		}
		return layout;
	}
}
