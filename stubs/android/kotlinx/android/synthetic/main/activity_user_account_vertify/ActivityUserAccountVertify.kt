// Stand-in for the Kotlin Android Extensions' synthetic view accessors of layout activity_user_account_vertify
// (the compiler plugin no longer exists): each is a property looking its view up by id.
@file:JvmName("ActivityUserAccountVertifyKt")

package kotlinx.android.synthetic.main.activity_user_account_vertify

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.talvino.inner.R

val Activity.et_account_vertify_account: EditText
    get() = findViewById<EditText>(R.id.et_account_vertify_account)!!

val Activity.et_account_vertify_phone: EditText
    get() = findViewById<EditText>(R.id.et_account_vertify_phone)!!

val Activity.tv_account_vertify_next: TextView
    get() = findViewById<TextView>(R.id.tv_account_vertify_next)!!

val Activity.tv_user_account_vertify_back: TextView
    get() = findViewById<TextView>(R.id.tv_user_account_vertify_back)!!
