// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout activity_user_reset_password
// (the compiler plugin no longer exists): each is a property looking its view up by id.
@file:JvmName("ActivityUserResetPasswordKt")

package kotlinx.android.synthetic.main.activity_user_reset_password

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.talvino.inner.R

val Activity.et_reset_password_first: EditText
    get() = findViewById<EditText>(R.id.et_reset_password_first)!!

val Activity.et_reset_password_second: EditText
    get() = findViewById<EditText>(R.id.et_reset_password_second)!!

val Activity.iv_reset_password_back: ImageView
    get() = findViewById<ImageView>(R.id.iv_reset_password_back)!!

val Activity.tv_reset_password_submit: TextView
    get() = findViewById<TextView>(R.id.tv_reset_password_submit)!!
