/*
 * Shows one conversation. It loads the receiver's messages from Database into a list, lets the
 * user compose a message from an emoji popup or from a drawing returned by the paint activity, and
 * sends it on a background thread. Each outgoing Message is added to the shown list, saved, pushed
 * with Api.push, and then has its timestamp rewritten to record the outcome, so a negative
 * timestamp marks a state rather than a time. The emoji popup is a PopupWindow sized to the
 * measured soft-keyboard height. A spacer view in the layout reserves that space when the keyboard
 * is hidden. A Database observer is registered between onAttach and onDetach and reloads the list
 * on the main handler whenever this receiver's conversation changes.
 */
package net.galvenex.motalk.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import net.galvenex.motalk.R;
import net.galvenex.motalk.base.Api;
import net.galvenex.motalk.base.Database;
import net.galvenex.motalk.base.ImageLoaderUtil;
import net.galvenex.motalk.base.Me;
import net.galvenex.motalk.base.OnBackPressedListener;
import net.galvenex.motalk.base.Scaler;
import net.galvenex.motalk.base.Toaster;
import net.galvenex.motalk.data.Message;
import net.galvenex.motalk.emoji.EmojRecentsManager;
import net.galvenex.motalk.emoji.EmojiPagerAdapter;
import net.galvenex.motalk.emoji.Emojis;
import net.galvenex.motalk.emoji.EmojisGridAdapter;
import net.galvenex.motalk.widget.ChatListAdapter;
import net.galvenex.motalk.widget.ProfilePictureView;
import net.galvenex.motalk.widget.TimestampView;

/**
 * A fragment representing a single Chat detail screen.
 */
public class ChatFragment extends Fragment implements EmojisGridAdapter.KeyClickListener, AdapterView.OnItemClickListener, OnBackPressedListener {

	/**
	 * ChatActivity copies both values from its launching intent under these same keys.
	 */
	public static final String ARG_RECEIVER_ID = "receiver_id";
	public static final String ARG_RECEIVER_DISPLAY_NAME = "receiver_display_name";
	public static final String ACTION_MESSAGE_RECEIVED = "action_message_received";

	/**
	 * Caps the number of emoji insertions counted by currentMessageLength. Typing on the keyboard
	 * does not change that count, because only keyClicked increments it.
	 */
	public static final int MAX_MESSAGE_LENGTH = 70;
	private EditText content;
	private View popUpView;
	private PopupWindow popupWindow;
	private LinearLayout parentLayout;
	private LinearLayout emoticonsCover;
	/**
	 * Pixel height used for both the emoji popup and the spacer. It starts from the
	 * keyboard_height dimension and is replaced whenever a keyboard inset above 100 px is
	 * measured.
	 */
	private int keyboardHeight;
	/**
	 * Set by the global layout listener. It decides whether the spacer is shown when the popup
	 * opens.
	 */
	private boolean isKeyBoardVisible;
	private ImageView attachment;
	private ImageButton attachmentButton;
	private ImageButton postButton;
	private ChatListAdapter adapter;
	private List<Message> messages;
	/**
	 * Counts the emojis inserted into the current draft. It rises by one per emoji key, falls by
	 * one per popup backspace, and is reset to zero on post.
	 */
	private int currentMessageLength;

	private String receiverId;
	private String receiverDisplayName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get receiver ID and display name from arguments
		if (getArguments().containsKey(ARG_RECEIVER_ID)) {
			receiverId = getArguments().getString(ARG_RECEIVER_ID);
		}
		if (getArguments().containsKey(ARG_RECEIVER_DISPLAY_NAME)) {
			receiverDisplayName = getArguments().getString(ARG_RECEIVER_DISPLAY_NAME);
		}

		getActivity().setTitle(receiverDisplayName);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat_detail, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.chat_list);
		parentLayout = (LinearLayout) rootView.findViewById(R.id.list_parent);
		emoticonsCover = (LinearLayout) rootView.findViewById(R.id.footer_for_emoticons);
		// Inflated without a parent because it becomes the content of the PopupWindow rather than
		// part of this layout.
		popUpView = getActivity().getLayoutInflater().inflate(R.layout.emojis_popup, null);

		// Set up list adapter
		messages = new ArrayList<Message>();
		// The adapter was constructed with this list object, so loadConversations refills it in
		// place instead of reassigning the field.
		adapter = new ChatListAdapter(getActivity(), messages);

		Scaler scaler = new Scaler(getActivity());
		listView.setDivider(null);
		listView.setDividerHeight((int) scaler.scale(16));
		listView.setHorizontalFadingEdgeEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(ChatFragment.this);
		// Touching the list only closes the emoji popup. Returning false lets the list still
		// scroll and report item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) popupWindow.dismiss();
				return false;
			}
		});
		
		// The order matters. The default height must be set before enablePopUpView sizes the
		// PopupWindow. The popup must exist before the layout listener can dismiss it. The adapter
		// must exist before loadConversations notifies it.
		changeKeyboardHeight((int) getResources().getDimension(R.dimen.keyboard_height));
		enablePopUpView();
		checkKeyboardHeight(parentLayout);
		enableFooterView(rootView);
		loadConversations();

		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Paired with the removal in onDetach, so reloads are requested only while the fragment is
		// attached.
		Database.getInstance(getActivity()).addConversationObserver(conversationObserver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
		Database.getInstance(getActivity()).removeConversationObserver(conversationObserver);
	}
	
	private void loadConversations() {
		// Replaces the shown messages with those stored for receiverId and passes false as the
		// receiver's conversation state. It runs either from onCreateView or from the observer's
		// posted Runnable.
		Database database = Database.getInstance(getActivity());
		List<Message> messages = database.getMessagesByUserId(receiverId);
		database.setUserConversationState(receiverId, receiverDisplayName, false);
		this.messages.clear();
		this.messages.addAll(messages);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A popup left showing would outlive the view it is anchored to.
		if(popupWindow.isShowing()) popupWindow.dismiss();
	}

	private void enableFooterView(View rootView) {
		final LinearLayout background = (LinearLayout) rootView.findViewById(R.id.chat_background);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the emoji popup only when it is closed and the text field is visible,
				// which means no drawing is attached. With the keyboard up, the popup lies over it
				// and the spacer stays gone. With the keyboard down, the spacer takes
				// keyboardHeight so the list is pushed above the popup.
				if (!popupWindow.isShowing() && content.getVisibility() == View.VISIBLE) {
					popupWindow.setHeight(keyboardHeight);
					if (isKeyBoardVisible) {
						emoticonsCover.setVisibility(LinearLayout.GONE);
					} else {
						emoticonsCover.setVisibility(LinearLayout.VISIBLE);
					}
					popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
				}
			}
		});

		ProfilePictureView profilePictureView = (ProfilePictureView) rootView.findViewById(R.id.post_button_avatar);
		profilePictureView.setProfileId(Me.get(getActivity(), Me.Key.Id));

		content = (EditText) rootView.findViewById(R.id.chat_content);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the text field also opens the emoji popup, through the background's
				// click handler.
				background.performClick();
			}
		});
		content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A value of 0 for before means characters were inserted without replacing any.
				// The first such insertion reveals the post button and hides the attachment
				// button.
				if (before == 0) {
					if (postButton.getVisibility() != View.VISIBLE) {
						setPostButtonEnabled(true);
						attachmentButton.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged( Editable s) {
				// Once the draft is empty again, the two buttons swap back.
				if (TextUtils.isEmpty(s)) {
					setPostButtonEnabled(false);
					attachmentButton.setVisibility(View.VISIBLE);
				}
			}
		});
		attachment = (ImageView) rootView.findViewById(R.id.chat_attachment);
		
		postButton = (ImageButton) rootView.findViewById(R.id.post_button_action);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString();
				// The drawn bitmap is carried in the attachment view's tag, which onActivityResult
				// sets.
				Bitmap bitmap = (Bitmap) attachment.getTag();
				
				Context context = getActivity();
				Database database = Database.getInstance(context);

				Message message = null;
				// Text takes precedence, so the bitmap is sent only when the draft is empty. If
				// both are empty, nothing is saved or sent, but the UI is still reset below.
				if (text.length() > 0) {
					// Add text message to queue
					message = database.saveMessage(receiverId, receiverDisplayName, text, TimestampView.ID_SENDING, false, Message.Type.emoji);
				} else if (bitmap != null) {
					// Add bitmap message to queue
					String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, null, null);
					message = database.saveMessage(receiverId, receiverDisplayName, path, TimestampView.ID_SENDING, false, Message.Type.image);
				}
				
				if (message != null) {
					// The send thread later updates this same Message object, so the list shows
					// its new state after the posted refresh.
					messages.add(message);
					adapter.notifyDataSetChanged();
					send(context, message);
				}
				
				// Reset UI
				content.setText("");
				content.setVisibility(View.VISIBLE);
				attachment.setTag(null);
				attachment.setImageBitmap(null);
				attachment.setVisibility(View.GONE);
				attachmentButton.setImageResource(R.drawable.ic_action_attach);
				// Starts the emoji count afresh for the next draft.
				currentMessageLength = 0;
			}
		});
		attachmentButton = (ImageButton) rootView.findViewById(R.id.attachment);
		attachmentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a drawing attached, the button discards it: it restores the text field and
				// hides the post button. Otherwise it closes the emoji popup and opens the paint
				// activity with request code 1, which onActivityResult checks.
				if (attachment.getVisibility() == View.VISIBLE) {
					content.setVisibility(View.VISIBLE);
					attachment.setTag(null);
					attachment.setImageBitmap(null);
					attachment.setVisibility(View.GONE);
					attachmentButton.setImageResource(R.drawable.ic_action_attach);
					setPostButtonEnabled(false);
				} else {
					if (popupWindow.isShowing()) popupWindow.dismiss();
					Intent intent = new Intent(getActivity(), net.galvenex.motalk.paint.MainActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void setPostButtonEnabled(boolean enable) {
		if(enable) {
			// On Lollipop and later, the button appears with a circular reveal from its centre out
			// to its larger side; for example, a 48×40 button reveals to radius 48. The animator
			// is started only while the button is attached to a window, because a reveal cannot
			// start on a detached view.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				int cx = (postButton.getLeft() + postButton.getRight()) / 2;
				int cy = (postButton.getTop() + postButton.getBottom()) / 2;
				int finalRadius = Math.max(postButton.getWidth(), postButton.getHeight());
				Animator animator = ViewAnimationUtils.createCircularReveal(postButton, cx, cy, 0, finalRadius);
				postButton.setVisibility(View.VISIBLE);
				if(postButton.isAttachedToWindow()) {
					animator.start();
				}
			} else {
				postButton.setVisibility(View.VISIBLE);
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		        // Hiding runs the reveal in reverse, from the button's width down to zero. It sets
		        // INVISIBLE only when the animation ends, so the button stays drawn while it
		        // shrinks, and INVISIBLE keeps its slot in the layout.
		        int cx = (postButton.getLeft() + postButton.getRight()) / 2;
		        int cy = (postButton.getTop() + postButton.getBottom()) / 2;
		        int initialRadius = postButton.getWidth();
		        Animator animator = ViewAnimationUtils.createCircularReveal(postButton, cx, cy, initialRadius, 0);
		        animator.addListener(new AnimatorListenerAdapter() {
		            @SuppressLint("NewApi")
					@Override
		            public void onAnimationEnd(Animator animation) {
		                super.onAnimationEnd(animation);
		                postButton.setVisibility(View.INVISIBLE);
		            }
		        });
		        animator.start();
			} else {
				postButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void checkKeyboardHeight(final View parentLayout) {
		// Runs on every layout pass of the parent, which is how the keyboard showing and hiding is
		// detected.
		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				parentLayout.getWindowVisibleDisplayFrame(r);
				int screenHeight = parentLayout.getRootView().getHeight();
				int heightDifference = screenHeight - r.bottom;
				// A drop of more than 50 px from the previous pass is taken as the keyboard going
				// away, so the popup is closed too. For example, 600 followed by 0 gives a drop of
				// 600, which is over 50.
				if (previousHeightDifference - heightDifference > 50) {
					popupWindow.dismiss();
				}
				previousHeightDifference = heightDifference;
				// An inset above 100 px is taken as a keyboard, and its height is adopted for the
				// popup and the spacer.
				if (heightDifference > 100) {
					isKeyBoardVisible = true;
					changeKeyboardHeight(heightDifference);
				} else {
					isKeyBoardVisible = false;
				}
			}
		});
	}

	private void changeKeyboardHeight(int height) {
		// Values of 100 px or less are ignored, so a small inset never shrinks the popup. The
		// spacer is resized to match a new height; an unchanged one is left alone, since resizing
		// lays the screen out again, which calls this again.
		if (height > 100 && height != keyboardHeight) {
			keyboardHeight = height;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
			emoticonsCover.setLayoutParams(params);
		}
	}

	/**
	 * Inset measured on the previous layout pass, starting at 0.
	 */
	int previousHeightDifference = 0;

	/**
	 * Tab views in pager order. tabLastSelectedIndex records which one is marked selected, so
	 * onPageSelected can clear it.
	 */
	private View[] tabs;
	private int tabLastSelectedIndex;

	private void enablePopUpView() {
		// Passes this fragment as the key listener, so emoji taps arrive at keyClicked.
		EmojiPagerAdapter adapter = new EmojiPagerAdapter(getActivity(), this);
		
		ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tabs[tabLastSelectedIndex].setSelected(false);
				tabs[position].setSelected(true);
				tabLastSelectedIndex = position;

				// Page 0 holds the recent emojis; re-set its adapter to refresh it
				if (position == 0) {
					// Looked up by tag from the pager's children. The result is null when page 0
					// has not been built, and then nothing is refreshed.
					GridView recentsGrid = (GridView) popUpView.findViewById(R.id.emoticons_pager).findViewWithTag("EmojisGridView_0");
					if(recentsGrid != null && recentsGrid.getAdapter() != null) {
						recentsGrid.setAdapter(recentsGrid.getAdapter());
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// A limit of 5 keeps all six pages alive alongside the current one.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(adapter);

		// Not focusable, so the text field keeps focus and the keyboard while the popup shows. The
		// height given here is the keyboardHeight known at this point, and it is set again on each
		// open.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight, false);

		tabs = new View[6];
		tabs[0] = popUpView.findViewById(R.id.emojis_tab_0_recents);
		tabs[1] = popUpView.findViewById(R.id.emojis_tab_1_people);
		tabs[2] = popUpView.findViewById(R.id.emojis_tab_2_nature);
		tabs[3] = popUpView.findViewById(R.id.emojis_tab_3_objects);
		tabs[4] = popUpView.findViewById(R.id.emojis_tab_4_places);
		tabs[5] = popUpView.findViewById(R.id.emojis_tab_5_symbols);
		// Each tab switches the pager to its own index, which is captured per iteration in
		// position.
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewPager pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
					pager.setCurrentItem(position);
				}
			});
		}

		// Show recent emojis, or people emojis if recents are empty
		EmojRecentsManager emojRecentsManager = EmojRecentsManager.getInstance(getActivity());
		pager.setCurrentItem(emojRecentsManager.isEmpty() ? 1 : 0);
		tabs[emojRecentsManager.isEmpty() ? 1 : 0].setSelected(true);

		ImageButton backSpace = (ImageButton) popUpView.findViewById(R.id.emojis_backspace);
		backSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a soft-keyboard delete press so the field removes the character before
				// the cursor. The count is kept from going below zero.
				KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
				content.dispatchKeyEvent(event);
				if (currentMessageLength > 0) currentMessageLength--;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Closing the popup hides the spacer and persists the list of recent emojis.
				emoticonsCover.setVisibility(LinearLayout.GONE);
				EmojRecentsManager.getInstance(getActivity()).save();
			}
		});
	}

	@Override
	public void keyClicked(int code, int resourceId) {
		// Taps beyond MAX_MESSAGE_LENGTH are ignored. For example, once 70 emojis are inserted, a
		// further tap does nothing.
		if (currentMessageLength < MAX_MESSAGE_LENGTH) {
			Emojis.appendToEditable(getActivity(), code, resourceId, content.getText());
			currentMessageLength++;
		}
	}
	
	/**
	 * The reload is posted to MainActivity.mainHandler, so the list and adapter are changed on
	 * that handler's thread whichever thread sent the notification. Ids are compared ignoring
	 * case.
	 */
	private Database.ConversationObserver conversationObserver = new Database.ConversationObserver() {

		@Override
		public void onConversationChanged(String profileId) {
			if (profileId.equalsIgnoreCase(receiverId)) {
				MainActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						loadConversations();
					}
				});
			}
		}
	};

	@Override
	public boolean onBackPressed() {
		// Returns false when the press was used to close the popup, and true to let the activity
		// handle it.
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Message message = messages.get(position);
		if(message != null) {
			// Only failed sends are retried: a timestamp below -1 other than -404, such as
			// Long.MIN_VALUE or -500. The values -1, -404 and real times fall through, and for
			// those an image message opens a preview instead. The timestamp is set to -1 first, so
			// the list shows the message as processing right away.
			if (message.getTimestamp() < TimestampView.MIN_RESERVED_ID && message.getTimestamp() != TimestampView.ID_NOT_FOUND) {
				message.setTimestamp(TimestampView.ID_SENDING);
				adapter.notifyDataSetChanged();
				send(getActivity(), message);
			} else {
				if(message.getType() == Message.Type.image) {
					Context context = getActivity();
					
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popupView = inflater.inflate(R.layout.popup, null);
					ImageView imageView = (ImageView) popupView.findViewById(R.id.image);
					ImageLoaderUtil.load(context, message, imageView);
					
					// A focusable, full-screen popup over a translucent dark background. Any touch
					// is consumed and closes it. This local popupWindow shadows the emoji popup
					// field.
					final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popupWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
					popupWindow.setOutsideTouchable(true);
					popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							popupWindow.dismiss();
							return true;
						}
					});
					popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	/**
	 * Result from the paint activity
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the paint activity launched by the attachment button. Its result
		// extra holds a file path, which is decoded and kept in the attachment's tag for the post
		// button. The text field is hidden, so the emoji popup cannot open while a drawing is
		// attached.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			try {
				String path = data.getStringExtra("result");
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				content.setVisibility(View.GONE);
				attachment.setTag(bitmap);
				attachment.setImageBitmap(bitmap);
				attachment.setVisibility(View.VISIBLE);
				attachmentButton.setImageResource(R.drawable.ic_action_discard);
				setPostButtonEnabled(true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Schedule a message for sending
	 */
	private void send(final Context context, final Message message) {
		// Each message is pushed on its own new thread. The Message object is shared with the
		// shown list and is updated in place.
		Thread sendThread = new Thread() {

			@Override
			public void run() {
				Api.Response response = null;
				try {
					// Set timestamp & state to 'processing'
					message.setTimestamp(TimestampView.ID_SENDING);
					// Saved before pushing, so the processing state is stored even if the push
					// fails.
					Database.getInstance(context).saveMessage(message);
					response = Api.push(context, message);
				} catch (Throwable exception) {
					// A throwable goes on to the same outcome mapping and refresh as the normal path
					// below; it is not rethrown, which would end the app.
				}

				// The outcome mapping is as follows. No response gives Long.MIN_VALUE, and 404
				// gives -404 with a toast. 200 or 201 gives the current time, and any other code
				// gives its negation, so 500 becomes -500. Every stored value below -1 except -404
				// can later be retried from onItemClick.
				if (response == null) {
					// Something went terribly wrong, mark message as not dispatched
					message.setTimestamp(Long.MIN_VALUE);
					Database.getInstance(context).saveMessage(message);
				} else {
					if (response.getCode() == 404) {
						// Error 404 'Not Found', mark message as failed
						Toaster.showToast(content, R.string.toast_message_e404, receiverDisplayName);
						message.setTimestamp(TimestampView.ID_NOT_FOUND);
						Database.getInstance(context).saveMessage(message);
					} else if (response.getCode() == 200 || response.getCode() == 201) {
						// Dispatch was successful, set timestamp
						message.setTimestamp(System.currentTimeMillis());
						Database.getInstance(context).saveMessage(message);
					} else {
						// Other status codes are stored as negative timestamp
						message.setTimestamp(-response.getCode());
						Database.getInstance(context).saveMessage(message);
						
					}
				}

				// Refresh adapter from UI thread
				MainActivity.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		
		sendThread.start();
	}
}
