/*
 * Checks a domain account name against its bound phone number before moving on to the
 * verification-code screen. The Next click validates both fields, sends them through
 * ChatUtils.asycnCheckSafePhone and shows a progress dialog. The reply arrives on MTRxBus as a
 * MessageModel of type 1108 or 1109, and either one hides the dialog. The bus subscription is
 * opened in onCreate and disposed in onDestroy. A passing check starts
 * UserVerificationCodeVertifyActivity for a result, and a result code of 200 closes this screen
 * too.
 */
package com.talvino.inner.activity.login

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel
import com.zennoza.tm.tminner.utility.MTRxBus
import com.prirator.android.lib.util.NetworkUtil
import com.prirator.tm.open.sdk.messages.protobuf.Messages
import com.talvino.inner.R
import com.talvino.inner.activity.base.PresentationLayerFuncHelper
import com.talvino.inner.application.TMApplication
import com.talvino.inner.util.ChatUtils
import com.talvino.inner.util.ToastUtil
import com.talvino.inner.util.Utils

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_user_account_vertify.*

class UserAccountVertifyActivity : AppCompatActivity() {

    // Holds the MTRxBus subscription so onDestroy can dispose it.
    private var disposable: Disposable? = null

    // Lazy, so the helper is built on first use, after the activity exists.
    private val mLayerHelper: PresentationLayerFuncHelper by lazy {
        PresentationLayerFuncHelper(this@UserAccountVertifyActivity)
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        Utils.setStatusbg(this, ContextCompat.getColor(this, R.color.title_bule))
        super.onCreate(savedInstanceState)
        this.setTheme(R.style.AppTheme_FontSizeMiddle)
        setContentView(R.layout.activity_user_account_vertify)
        initListener()
        // Subscribing here, before the user can press Next, means a reply to the check is always
        // observed by this screen.
        disposable = MTRxBus.getDefault().tObservable(MessageModel::class.java).
                subscribe(Consumer<MessageModel> { t ->
                    when (t.type) {
                        // result of the safe phone check
                        1108 -> {
                            mLayerHelper.hideProgressDialog()
                            val resultInfo = t.map_micKey
                            // The result is stored as the enum constant's name string, so it is
                            // compared against .name. Any other value, or a missing key, matches
                            // no branch: the dialog is hidden and nothing else happens.
                            val checkResult = resultInfo["CheckSafePhoneResult"]
                            if (checkResult == Messages.CheckSafePhoneResult.SAFE_PHONE_OK.name) {
                                val intent = Intent(this@UserAccountVertifyActivity, UserVerificationCodeVertifyActivity::class.java)
                                intent.putExtra("USER_ID", resultInfo["userId"].toString())
                                // The phone is read from the field when the reply arrives, not
                                // taken from the value that was sent.
                                val phone = et_account_vertify_phone.text.toString()
                                intent.putExtra("PHONE_NUM", phone)
                                startActivityForResult(intent, 100)
                            } else if (checkResult == Messages.CheckSafePhoneResult.SAFE_PHONE_PHONE_ERROR.name) {
                                ToastUtil.showOkToast(this@UserAccountVertifyActivity, "请填写绑定手机号")
                            } else if (checkResult == Messages.CheckSafePhoneResult.SAFE_PHONE_USERNAME_ERROR.name) {
                                ToastUtil.showOkToast(this@UserAccountVertifyActivity, "帐号输入有误，请确认域帐号")
                            }
                        }
                        // network request failed
                        1109 -> {
                            mLayerHelper.hideProgressDialog()
                            ToastUtil.showOkToast(this@UserAccountVertifyActivity, R.string.calling_network_exception)
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned result with code 200 closes this screen, whatever the request code. Every
        // other code leaves it open so the user can retry.
        if (resultCode == 200) {
            finish()
        }
    }


    protected override fun onDestroy() {
        super.onDestroy()
        // Clearing the field means a second call can never dispose the subscription again.
        if (disposable != null) {
            disposable?.dispose()
            disposable = null
        }
    }
    override fun onResume() {
        super.onResume()
        TMApplication.currentActivityName =  this.javaClass.name
    }
    /**
     * 初始化监听器
     */
    private fun initListener() {
        tv_account_vertify_next.setOnClickListener {
            // isBlank treats whitespace-only input as empty.
            if (et_account_vertify_account.text.isBlank() || et_account_vertify_phone.text.isBlank()) {
                ToastUtil.showOkToast(this@UserAccountVertifyActivity, "请输入域账号和手机号！")
                return@setOnClickListener
            }
            // Only a minimum length is enforced. For example, "1380013800" (10 characters) is
            // rejected, while 11 or more characters pass, including non-digits.
            if (et_account_vertify_phone.text.length < 11) {
                ToastUtil.showOkToast(this@UserAccountVertifyActivity, "请输入正确手机号！")
                return@setOnClickListener
            }
            if (!NetworkUtil.isNetworkConnected(this)) {
                ToastUtil.showOkToast(this@UserAccountVertifyActivity, R.string.short_msg_net_error)
                return@setOnClickListener
            }
            ChatUtils.asycnCheckSafePhone(mapOf("phone" to et_account_vertify_phone.text.toString(), "username" to et_account_vertify_account.text.toString()))
            // The dialog stays up until a 1108 or 1109 message arrives.
            mLayerHelper.showProgressDialog("请稍后...")
        }
        tv_user_account_vertify_back.setOnClickListener {
            finish()
        }
    }
}
