/*
 * A dialog that shows an image code with an input box and hands the typed text, plus the key that
 * came with the image, to a DialogClickListener. The constructor shows a given result or starts
 * loadImageCode, which fetches on an io thread and shows the result on the main thread; tapping
 * the image or the retry button fetches again. showImageState keeps imageLoaded and verifyCode in
 * step with the screen, and applyBlur checks them before the owner reads getCheckCodeInfo. The
 * owner must call release to cancel a pending fetch and keyboard task.
 */
package com.zaltatro.common.useraccount.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.PopDialog;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinCommonTransBtn;
import com.zaltatro.common.useraccount.entity.AccountProfile;
import com.zaltatro.common.useraccount.login.ImageCodeFetcher;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ImageCodeDialog
  extends PopDialog
  implements View.OnClickListener
{
  /**
   * Type string sent with every fetch to ImageCodeFetcher.
   */
  String checkCodeType = "LoginCheckCode";
  ImageView codeImage;
  EditText inputEdit;
  InputMethodManager inputMethodManager;
  View inputContainer;
  private DialogClickListener callback;
  View rootView;
  Subscription subscription;
  ImageView errorIcon;
  TextView errorText;
  SkinCommonTransBtn clearButton;
  Handler handler;
  String verifyCode;
  Button retryButton;
  View.OnClickListener refreshListener;
  /**
   * True only while a fetched image is on screen; only showImageState sets it.
   */
  boolean imageLoaded = false;
  /**
   * Mirrors whether the error row is shown, so the text watcher hides it on the next edit.
   */
  boolean showingError;
  
  public ImageCodeDialog(Context context, ImageCodeFetcher.ImageCodeResult result)
  {
    super(context);
    // Must run before initViews, which attaches refreshListener to the retry button and the image;
    // in the other order both would get a null listener.
    initClickListener();
    // initViews reads rootView, which createBodyView sets.
    initViews();
    if (result != null)
    {
      showImageCode(result);
      return;
    }
    loadImageCode();
  }
  
  @Override
  protected View createBodyView()
  {
    rootView = LayoutInflater.from(getContext()).inflate(ResourceIds.Layout2.common_image_code_pop_dialog, null);
    return rootView;
  }
  
  private void initViews()
  {
    handler = new Handler();
    // Pads the body container only on the left and right; top and bottom are zero.
    int i = (int)getContext().getResources().getDimension(ResourceIds.DimenIds.dialog8_padding_bodycontainer_horizontal);
    getBodyContainer().setPadding(i, 0, i, 0);
    setTitleVisible(true);
    setButtonMode(3);
    setTitle("请输入图片中的内容");
    codeImage = ((ImageView)rootView.findViewById(ResourceIds.Id.image_code));
    retryButton = ((Button)rootView.findViewById(ResourceIds.Id.retry_btn));
    inputEdit = ((EditText)rootView.findViewById(ResourceIds.Id.body_edittext));
    errorIcon = ((ImageView)rootView.findViewById(ResourceIds.Id.input_error_img));
    errorText = ((TextView)rootView.findViewById(ResourceIds.Id.input_error_text));
    inputContainer = rootView.findViewById(ResourceIds.Id.common_eiditext_contianer1);
    i = SkinEngine.getInstance().getColorByType(SkinColorType.MSG_BOX);
    ((GradientDrawable)inputContainer.getBackground()).setColor(i);
    clearButton = ((SkinCommonTransBtn)rootView.findViewById(ResourceIds.Id.btn_clear_text));
    retryButton.setText("获取中");
    showError(false);
    // Starts in the not-loaded state, so applyBlur refuses until an image arrives.
    showImageState(false);
    clearButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        inputEdit.setText(null);
      }
    });
    retryButton.setOnClickListener(refreshListener);
    codeImage.setOnClickListener(refreshListener);
    inputMethodManager = ((InputMethodManager)inputEdit.getContext().getSystemService("input_method"));
    setupBody();
    inputEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable editable)
      {
        boolean hasText = inputEdit.getText().length() > 0;
        // The clear button shows only while the field has text.
        ViewUtils.setVisible(clearButton, hasText);
      }
      
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
      
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // Any edit hides an error that is showing.
        if (showingError) {
          showError(false);
        }
      }
    });
    inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        // 5 = IME_ACTION_NEXT, 6 = IME_ACTION_DONE
        if ((actionId == 5) || (actionId == 6))
        {
          // Unlike the buttons, this path does not dismiss; the callback decides.
          if (callback != null) {
            callback.onPositiveClick();
          }
          return true;
        }
        return false;
      }
    });
    findViewById(ResourceIds.Id.negative_btn).setOnClickListener(this);
    findViewById(ResourceIds.Id.positive_btn).setOnClickListener(this);
  }
  
  /**
   * The code input takes one line and its keyboard action key reads "done", which the editor
   * action listener of initViews turns into a positive click.
   */
  private void setupBody()
  {
    inputEdit.setSingleLine(true);
    inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
  }
  
  private void initClickListener()
  {
    refreshListener = new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // No network shows a toast and offline mode shows the offline dialog; only when neither
        // applies is a new image fetched.
        if (!NetworkUtils.isNetworkAvailable(context))
        {
          ToastUtils.showToastRes(getContext(), ResourceIds.StringRes2.kg_no_network);
          return;
        }
        if (NetworkUtils.isBlockedByOfflineMode(context))
        {
          DisplayUtils.showOfflineDialog(context);
          return;
        }
        loadImageCode();
      }
    };
  }
  
  public void showError(boolean show)
  {
    if (show)
    {
      errorIcon.setVisibility(View.VISIBLE);
      errorText.setVisibility(View.VISIBLE);
      showingError = true;
      return;
    }
    errorIcon.setVisibility(View.GONE);
    // The text goes INVISIBLE so its row keeps its space, while the icon goes GONE.
    errorText.setVisibility(View.INVISIBLE);
    showingError = false;
  }
  
  public boolean applyBlur()
  {
    // A missing image asks for a reload by toast and empty input shows the inline error; only when
    // both pass is the input ready to submit.
    if (!imageLoaded)
    {
      ToastUtils.showToast(getContext(), "请重新获取图文码");
      return false;
    }
    if (TextUtils.isEmpty(inputEdit.getText()))
    {
      showErrorMessage("图文码不能为空");
      return false;
    }
    return true;
  }
  
  public String releaseBlur()
  {
    // The typed text as it stands, untrimmed.
    return inputEdit.getText().toString();
  }
  
  /**
   * The page's prompt for the code. The body is the code form, so the prompt goes in the title
   * line in place of the default one; an empty message keeps the default.
   */
  public void setMessage(String message)
  {
    if (!TextUtils.isEmpty(message)) {
      setTitle(message);
    }
  }
  
  public void showErrorMessage(String message)
  {
    // Clearing comes first because setText fires the text watcher, which would hide an error
    // already shown; showing the error after it keeps the error up.
    inputEdit.setText("");
    errorText.setText(message);
    showError(true);
  }
  
  public void loadImageCode()
  {
    // Drops any earlier fetch, so a late result cannot replace a newer image.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    subscription = Observable.create(new Observable.OnSubscribe<ImageCodeFetcher.ImageCodeResult>()
    {
      @Override
      public void call(Subscriber<? super ImageCodeFetcher.ImageCodeResult> subscriber)
      {
        // fetchImageCode runs on Schedulers.io, and its result is handled on the main thread
        // below.
        subscriber.onNext(new ImageCodeFetcher().fetchImageCode(getContext(), checkCodeType));
        subscriber.onCompleted();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ImageCodeFetcher.ImageCodeResult>()
    {
      @Override
      public void onCompleted() {}
      
      @Override
      public void onError(Throwable throwable)
      {
        // A thrown fetch error shows the retry button, the same as an invalid result.
        showImageState(false);
      }
      
      @Override
      public void onNext(ImageCodeFetcher.ImageCodeResult result)
      {
        showImageCode(result);
      }
    });
  }
  
  public void showImageCode(ImageCodeFetcher.ImageCodeResult result)
  {
    // An image counts only when the result is present, marked valid and carries a bitmap; anything
    // else shows the retry state.
    if ((result != null) && (result.valid) && (result.image != null))
    {
      codeImage.setImageBitmap(result.image);
      showImageState(true);
      // Must come after showImageState, which clears verifyCode; in the other order the key would
      // be lost.
      verifyCode = result.verifyKey;
      return;
    }
    showImageState(false);
  }
  
  public boolean isImageLoaded()
  {
    return imageLoaded;
  }
  
  public String getVerifyCode()
  {
    return verifyCode;
  }
  
  public AccountProfile getCheckCodeInfo()
  {
    // Bundles the typed text as verifyCode and the key from the fetched image as verifyKey; extra
    // stays null.
    AccountProfile profile = new AccountProfile();
    profile.extra = null;
    profile.verifyCode = releaseBlur();
    profile.verifyKey = getVerifyCode();
    return profile;
  }
  
  private void showImageState(boolean loaded)
  {
    if (loaded)
    {
      codeImage.setVisibility(View.VISIBLE);
      retryButton.setVisibility(View.GONE);
      imageLoaded = true;
    }
    else
    {
      codeImage.setVisibility(View.GONE);
      retryButton.setVisibility(View.VISIBLE);
      retryButton.setText("点击重试");
      imageLoaded = false;
    }
    // Both states clear the key, so a failed reload never leaves an old key behind with no image.
    verifyCode = null;
  }
  
  @Override
  public void dismiss()
  {
    // Hides the keyboard while the dialog's window still exists.
    hideKeyboard(inputEdit);
    super.dismiss();
  }
  
  public void hideKeyboard(View view)
  {
    ((InputMethodManager)getContext().getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
  }
  
  @Override
  public void show()
  {
    super.show();
    showKeyboard();
  }
  
  private void showKeyboard()
  {
    inputEdit.setFocusable(true);
    inputEdit.requestFocus();
    // After 50 ms on the dialog's handler, moves the cursor to the end and opens the keyboard;
    // release removes this task if it is still pending.
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        inputEdit.setSelection(inputEdit.getText().toString().length());
        inputMethodManager.showSoftInput(inputEdit, 0);
      }
    }, 50L);
  }
  
  public void release()
  {
    // dismiss does not call this, so the owner must, or the fetch and the keyboard task can still
    // run against the dismissed dialog.
    if (subscription != null) {
      subscription.unsubscribe();
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }
  
  @Override
  public void setClickListener(DialogClickListener listener)
  {
    callback = listener;
  }
  
  @Override
  public void onClick(View view)
  {
    boolean hasCallback;
    // Read before dismissIfAllowed; the chosen callback runs after it.
    if (callback != null) {
      hasCallback = true;
    } else {
      hasCallback = false;
    }
    dismissIfAllowed();
    // Only the negative and positive ids reach a callback; with no callback the click still
    // dismisses.
    if (view.getId() == ResourceIds.Id.negative_btn)
    {
      if (hasCallback) {
        callback.onNegativeClick();
      }
    }
    else if ((view.getId() == ResourceIds.Id.positive_btn) && (hasCallback)) {
      callback.onPositiveClick();
    }
  }
}
