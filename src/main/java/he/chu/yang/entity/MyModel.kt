/*
 * Records a saved drawing by appending one row holding img to table MyModel in the private app.db.
 * save creates the table if it is missing and closes the database afterwards.
 */
package he.chu.yang.entity

import android.content.Context

import he.chu.yang.App

/** 保存过的绘画作品记录 */
class MyModel {

    var img: String? = null

    fun save() {
        App.instance.openOrCreateDatabase("app.db", Context.MODE_PRIVATE, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS MyModel (id INTEGER PRIMARY KEY AUTOINCREMENT, img TEXT)")
            db.execSQL("INSERT INTO MyModel (img) VALUES (?)", arrayOf(img))
        }
    }
}
