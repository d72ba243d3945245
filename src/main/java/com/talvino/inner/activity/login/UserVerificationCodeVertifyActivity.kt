/*
 * Verifies an SMS code before a password reset. On creation it reads the user id and phone from
 * the intent and builds a hint with a tappable "详情" link. It also subscribes to bus messages and,
 * when online, requests a code and starts a 60-second resend countdown. The next button checks the
 * entry locally, shows a progress dialog and sends the code for validation; the bus subscriber
 * hides that dialog and, on a success status, opens the reset screen for a result. A failure
 * counter blocks submission after three bad codes, and a close result from the reset screen is
 * passed back up, finishing this screen too.
 */
package com.talvino.inner.activity.login

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel
import com.zennoza.tm.tminner.utility.MTRxBus
import com.prirator.android.lib.util.GeneralUtils
import com.prirator.android.lib.util.NetworkUtil
import com.talvino.inner.R
import com.talvino.inner.activity.base.PresentationLayerFuncHelper
import com.talvino.inner.activity.webview.WebViewActivity
import com.talvino.inner.application.TMApplication
import com.talvino.inner.util.ChatUtils
import com.talvino.inner.util.ToastUtil
import com.talvino.inner.util.Utils
import com.talvino.inner.view.dialog.TMAlertDialog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_user_verfication_code_veritify.*

import java.util.concurrent.TimeUnit

/**
 *  重置密码之前验证码验证
 *
 */
class UserVerificationCodeVertifyActivity : AppCompatActivity() {
    companion object {
        const val USER_ID = "USER_ID"
        const val PHONE_NUM = "PHONE_NUM"

        /**
         * Result code that, when received from the reset screen, is forwarded to this screen's
         * caller and closes this screen as well.
         */
        const val CLOSE_RESET_PASSWORD_CODE = 200
    }

    /**
     * Both are read from the launching intent in onCreate and reused for every code request and
     * validation call.
     */
    private lateinit var userID: String
    private lateinit var userPhone: String
    /**
     * Created on first use, which is either the submit click or an incoming bus message.
     */
    private val mLayerHelper: PresentationLayerFuncHelper by lazy {
        PresentationLayerFuncHelper(this@UserVerificationCodeVertifyActivity)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        Utils.setStatusbg(this, ContextCompat.getColor(this, R.color.title_bule))
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_FontSizeMiddle)
        setContentView(R.layout.activity_user_verfication_code_veritify)
        userID = this.intent.getStringExtra(USER_ID)
        userPhone = intent.getStringExtra(PHONE_NUM)
        val msg = "若需修改号码，点击详情查看修改方式" + "\n" + "若需要帮助，请联系系统支持部"
        val spanString = SpannableString(msg)
        // Offsets 9 to 11 cover the two characters "详情" in the first sentence, so only that word
        // is colored here and made clickable below.
        spanString.setSpan(ForegroundColorSpan(Color.parseColor("#3A81C4")), 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                //这里执行打开网页的操作
                val intent = Intent(this@UserVerificationCodeVertifyActivity, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("web_view_url", "file:///android_asset/open.html")
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // Leaves the color span in effect but suppresses the default link underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        spanString.setSpan(clickableSpan, 9, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the ClickableSpan would not receive taps on the text.
        tv_reset_password_hint.movementMethod = LinkMovementMethod.getInstance()
        tv_reset_password_hint.text = spanString
        initListener()
        // This subscription lives until onDestroy and routes replies to the requests sent from
        // this screen by message type.
        disposable = MTRxBus.getDefault().tObservable(MessageModel::class.java)
                .subscribe(object :Consumer<MessageModel> {
                    override fun accept(model: MessageModel) {

                    when (model.type) {
                            // Types 1094 and 1095 both close the progress dialog and show the same
                            // network error toast.
                            1094 -> {
                                mLayerHelper.hideProgressDialog()
                                ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.short_msg_net_error)
                            }
                            1095 -> {
                                mLayerHelper.hideProgressDialog()
                                ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.short_msg_net_error)
                            }
                            1096 -> {
                                mLayerHelper.hideProgressDialog()
                                val map = model.map_micKey
                                // Status codes other than 0, 1 and 2 only close the progress
                                // dialog, with no toast.
                                if (GeneralUtils.isNotNull(map)) {
                                    val statusCode = map["statusCode"] as Int
                                    if (statusCode == 0) {
                                        val intent = Intent(this@UserVerificationCodeVertifyActivity, UserResetPasswordActivity::class.java)
                                        intent.putExtra(USER_ID, userID)
                                        // Request code 100 is not checked in onActivityResult;
                                        // only the result code decides what happens there.
                                        this@UserVerificationCodeVertifyActivity.startActivityForResult(intent, 100)
                                    } else if (1 == statusCode) {
                                        // Only status 1 counts toward the three-failure limit;
                                        // status 2 shows the same toast without counting.
                                        codeInputErrorCount++
                                        ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.validate_code_error)
                                    } else if (2 == statusCode) {
                                        ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.validate_code_error)
                                    }
                                }
                            }
                        }
                    }
                })
        // When offline on entry, no code is sent and no countdown starts, so the resend button
        // stays enabled for a manual request.
        if (NetworkUtil.isNetworkConnected(this)) {
            sendVerificationCode(userPhone,userID)
            ToastUtil.showOkToastNormal(this@UserVerificationCodeVertifyActivity, "校验通过，系统已发送验证码至安全手机")
        }
    }

    /**
     * Holds the bus subscription so onDestroy can end it.
     */
    private var disposable: Disposable? = null
    /**
     * Holds the latest countdown so onDestroy can stop label updates once the activity is gone.
     */
    private var countdownDisposable: Disposable? = null
    /**
     * Number of status-1 replies since the last code request; sendVerificationCode resets it to 0.
     */
    private var codeInputErrorCount = 0
    override fun onResume() {
        super.onResume()
        TMApplication.currentActivityName = this.javaClass.name
    }

    override fun onDestroy() {
        super.onDestroy()
        if (null != disposable) disposable!!.dispose()
        countdownDisposable?.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code reaches this path as long as the result code matches, and an empty
        // intent is returned to the caller.
        if (resultCode == CLOSE_RESET_PASSWORD_CODE) {
            var intent = Intent()
            setResult(CLOSE_RESET_PASSWORD_CODE, intent)
            finish()
        }
    }

    private fun initListener() {
        tv_vertification_code_next.setOnClickListener {
            //验证码校验
            var code = et_vertification_code.text.toString()
            // Exactly six characters are required; for example "12345" is rejected here before any
            // network check.
            if (code == null || code.length != 6) {
                ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity, "请输入正确验证码！")
                return@setOnClickListener
            }
            // After three counted failures the entered code is not sent at all. The non-cancelable
            // dialog asks for a new code, and a resend clears the count.
            if (codeInputErrorCount >= 3) {
                //验证码已失效请重新获取
                var alertDialog = TMAlertDialog(this@UserVerificationCodeVertifyActivity, "验证码已失效，请重新获取", TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE)
                alertDialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听按键
                        // The first back press is consumed by returning true; auto-repeat events
                        // from a held key fall through to false.
                        if (event.repeatCount == 0) {
                            return@OnKeyListener true
                        } else {
                            return@OnKeyListener false
                        }
                    }
                    false
                })
                alertDialog.setCancelable(false)
                alertDialog.show()
                return@setOnClickListener
            }
            if (!NetworkUtil.isNetworkConnected(this@UserVerificationCodeVertifyActivity)) {
                ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.short_msg_net_error)
                return@setOnClickListener
            }
            // The progress dialog stays up until a bus message of type 1094, 1095 or 1096 arrives.
            mLayerHelper.showProgressDialog("处理中")
            ChatUtils.asynVaildateReq(code, userID)
        }

        iv_vertification_code_back.setOnClickListener {
            finish()
        }

        // The countdown disables this button, so it only responds once the previous 60 seconds
        // have elapsed or when no countdown was started.
        tv_vertification_code_send_code.setOnClickListener {
            if (!NetworkUtil.isNetworkConnected(this@UserVerificationCodeVertifyActivity)) {
                ToastUtil.showOkToast(this@UserVerificationCodeVertifyActivity,R.string.short_msg_net_error)
                return@setOnClickListener
            }
            sendVerificationCode(userPhone,userID)
        }

        vw_vertification_code_delete.setOnClickListener {
            et_vertification_code.setText("")
        }

        et_vertification_code.addTextChangedListener( object :TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear control is shown only while the field holds text, e.g. "1" shows it
                // and "" hides it.
                vw_vertification_code_delete.visibility = if (s.toString().length > 0) View.VISIBLE else View.GONE
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    /**
     * Sends the code request, clears the failure count so a fresh code gets three new attempts,
     * and starts the resend countdown.
     */
    private fun sendVerificationCode(userPhone:String,userID:String){
        ChatUtils.sendResetPwdShortMsgReq(userPhone, userID)
        codeInputErrorCount = 0
        // intervalRange(0, 60, 0, 1s) emits 0 to 59 one second apart, starting immediately, so the
        // label counts from "重新发送(60)" down to "重新发送(1)". Completion after the last tick
        // re-enables the button and restores the plain label.
        Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext {
                    tv_vertification_code_send_code.setText("重新发送(${60 - it})")
                }.doOnComplete {
                    tv_vertification_code_send_code.isEnabled = true
                    tv_vertification_code_send_code.setText("重新发送")
                }.subscribe(object: Observer<Any>{
                    // Disabling here happens at subscription time, before the first tick, so the
                    // button cannot be tapped again while the countdown runs.
                    override fun onSubscribe(d: Disposable) {
                        countdownDisposable = d
                        tv_vertification_code_send_code.isEnabled = false
                    }

                    override fun onNext(t: Any) {}

                    override fun onError(e: Throwable) {}

                    override fun onComplete() {

                    }

                })
    }
}
