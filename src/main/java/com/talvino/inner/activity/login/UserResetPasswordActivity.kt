/*
 * Lets a user set a new password. The submit button checks two input fields and the network, shows
 * a progress dialog, and passes the new password and user ID to ChatUtils.asynResetPwdReq. The
 * outcome arrives later as a MessageModel event on MTRxBus, where type 1098 carries a status code
 * and type 1097 signals failure. Either event hides the progress dialog and shows a success dialog
 * or a network-error toast. Confirming the success dialog returns result code 200 and finishes the
 * activity.
 */
package com.talvino.inner.activity.login

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.zennoza.tm.tminner.android.pojo.viewmodel.MessageModel
import com.zennoza.tm.tminner.utility.MTRxBus
import com.prirator.android.lib.util.GeneralUtils
import com.prirator.android.lib.util.NetworkUtil
import com.talvino.inner.R
import com.talvino.inner.activity.base.PresentationLayerFuncHelper
import com.talvino.inner.application.TMApplication
import com.talvino.inner.util.ChatUtils
import com.talvino.inner.util.ToastUtil
import com.talvino.inner.util.Utils
import com.talvino.inner.view.dialog.TMAlertDialog

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_user_reset_password.*

import java.util.regex.Pattern

class UserResetPasswordActivity: AppCompatActivity(){

    private val mLayerHelper:PresentationLayerFuncHelper by lazy { PresentationLayerFuncHelper(this) }
    /**
     * Assigned in onCreate and disposed in onDestroy, so bus events stop reaching this activity
     * once it is destroyed.
     */
    private lateinit var subscribeUpdate: Disposable

    /**
     * Taken from the "USER_ID" intent extra, so whoever starts this activity must supply it.
     */
    private lateinit var userID : String

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status bar colour and theme are applied before super.onCreate so the layout inflates
        // with this theme.
        Utils.setStatusbg(this, ContextCompat.getColor(this, R.color.title_bule))
        setTheme(R.style.AppTheme_FontSizeMiddle)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_reset_password)

        userID = intent.getStringExtra("USER_ID")
        // Runs after setContentView because the synthetic view references need the inflated
        // layout.
        initListener()

        //监听重置密码的结果: 1098 带状态码返回, 1097 请求失败
        subscribeUpdate = MTRxBus.getDefault()
                .tObservable(MessageModel::class.java)
                .subscribe { model: MessageModel ->
                    when(model.type){

                        // statusCode 0 shows the success dialog, 1 and 2 show the network-error
                        // toast, and any other code only hides the progress dialog.
                        1098->{
                            mLayerHelper.hideProgressDialog()
                            val map = model.map_micKey
                            if (GeneralUtils.isNotNull(map)) {
                                val statusCode = map["statusCode"] as Int
                                when(statusCode){
                                    0->showTipDialog(R.string.update_pwd_success)
                                    1->{
                                        ToastUtil.showOkToast(this, R.string.short_msg_net_error)
                                    }
                                    2->{
                                        ToastUtil.showOkToast(this, R.string.short_msg_net_error)
                                    }
                                    else->{}
                                }
                            }
                        }
                        // A failed request carries no status code, so only the progress dialog is
                        // hidden and the error toast shown.
                        1097->{
                            mLayerHelper.hideProgressDialog()
                            ToastUtil.showOkToast(this, R.string.short_msg_net_error)
                        }
                        else->{}
                    }
                }
    }

    override fun onDestroy() {
        super.onDestroy()
        subscribeUpdate.dispose()
    }

    /**
     * Shows a one-button dialog that touching outside cannot close, so only the OK button leaves
     * the screen.
     */
    private fun showTipDialog(id:Int){
        val dialog = TMAlertDialog(this, getString(id),TMAlertDialog.MTDIALOG_THEME.NO_TITLE_ONE)
        dialog.setCancelable(false)
        // Consumes the first back-key event (repeatCount 0) so the back key does not dismiss the
        // dialog, and passes every other key on.
        dialog.setOnKeyListener { _, keyCode, event ->
            return@setOnKeyListener if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
                true
            } else {
                false
            }
        }
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.setOKText(getString(R.string.alert_sure))
        dialog.setTMAlertDialogListener(object : TMAlertDialog.TMAlertDialogListener {
            override fun clickCancel(tag: Int) {

            }

            override fun clickOk(input: String, tag: Int) {
            }

            // Only this single-button callback acts, returning result code 200 to the caller and
            // closing the activity.
            override fun singleOk(input: String, tag: Int) {
                setResult(200, Intent())
                finish()
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Records this class as the application's current activity each time it returns to the
        // foreground.
        TMApplication.currentActivityName = this::class.java.name
    }

    /**
     * 检查密码是不是纯数字
     * @param psw 要检测的密码
     * @return true为纯数字, false为非纯数字
     */
    private fun checkPasswordNotOnlyNum(psw: String): Boolean {
        // Starts as true, so if matching throws, the password counts as digits-only and is
        // rejected.
        var flag = true
        try {
            // matches() needs the whole string to fit, so "1234" is true, "12a4" is false, and an
            // empty string is false.
            val regex = "\\d+"
            val pattern = Pattern.compile(regex)
            val match = pattern.matcher(psw)
            flag = match.matches()
        } catch (e: Exception) {
        }
        return flag
    }

    private fun checkPasswordNotOnlyLetter(psw: String): Boolean {
        var flag = true
        try {
            // Only ASCII letters count, so "abcdefgh" is true and a string holding a digit or an
            // accented letter is false.
            val regex = "^[A-Za-z]+$"
            val pattern = Pattern.compile(regex)
            val match = pattern.matcher(psw)
            flag = match.matches()
        } catch (e: Exception) {
        }
        return flag
    }
    private fun initListener() {
        iv_reset_password_back.setOnClickListener {
            finish()
        }
        tv_reset_password_submit.setOnClickListener {
            // isBlank also rejects fields that hold only whitespace.
            if(et_reset_password_first.text.isBlank()|| et_reset_password_second.text.isBlank()) {
                ToastUtil.showOkToast(this@UserResetPasswordActivity,"密码不能为空")
                return@setOnClickListener
            }
            // Compares the raw text, so "abc12345 " and "abc12345" count as different.
            if(!(et_reset_password_first.text.toString()==et_reset_password_second.text.toString())){
                ToastUtil.showOkToast(this@UserResetPasswordActivity,"您两次输入的新密码不一致")
                return@setOnClickListener
            }
            // The length is taken after trimming, so "  abc1234 " (7 characters once trimmed) is
            // rejected. The untrimmed text is what gets submitted.
            if(et_reset_password_first.text.toString().trim().length<8){
                ToastUtil.showOkToast(this@UserResetPasswordActivity,"请输入至少8位的新密码")
                return@setOnClickListener
            }
            // The two helpers return true when the trimmed text is only digits or only letters, so
            // true rejects the password. For example, "abcd1234" passes, while "12345678" and
            // "abcdefgh" are rejected. A password with no digit or no letter is rejected as well.
            if(checkPasswordNotOnlyNum(et_reset_password_first.text.toString().trim())||
                    checkPasswordNotOnlyLetter(et_reset_password_first.text.toString().trim())||
                    !Pattern.compile("\\d").matcher(et_reset_password_first.text.toString().trim()).find()||
                    !Pattern.compile("[A-Za-z]").matcher(et_reset_password_first.text.toString().trim()).find()){
                ToastUtil.showOkToast(this@UserResetPasswordActivity,"密码需包含数字和字母")
                return@setOnClickListener
            }
            if(!NetworkUtil.isNetworkConnected(this)){
                ToastUtil.showOkToast(this, R.string.short_msg_net_error)
                return@setOnClickListener
            }
            // The progress dialog stays up until a 1098 or 1097 bus event hides it.
            mLayerHelper.showProgressDialog("请稍后...")
            ChatUtils.asynResetPwdReq(et_reset_password_first.text.toString(),userID)
        }
    }
}
