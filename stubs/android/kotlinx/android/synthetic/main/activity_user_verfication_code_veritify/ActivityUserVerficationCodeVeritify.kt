// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout
// activity_user_verfication_code_veritify (the compiler plugin no longer exists): each is a property looking its
// view up by id.
@file:JvmName("ActivityUserVerficationCodeVeritifyKt")

package kotlinx.android.synthetic.main.activity_user_verfication_code_veritify

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvino.inner.R

val Activity.et_vertification_code: EditText
    get() = findViewById<EditText>(R.id.et_vertification_code)!!

val Activity.iv_vertification_code_back: ImageView
    get() = findViewById<ImageView>(R.id.iv_vertification_code_back)!!

val Activity.tv_reset_password_hint: TextView
    get() = findViewById<TextView>(R.id.tv_reset_password_hint)!!

val Activity.tv_vertification_code_next: TextView
    get() = findViewById<TextView>(R.id.tv_vertification_code_next)!!

val Activity.tv_vertification_code_send_code: TextView
    get() = findViewById<TextView>(R.id.tv_vertification_code_send_code)!!

val Activity.vw_vertification_code_delete: View
    get() = findViewById<View>(R.id.vw_vertification_code_delete)!!
