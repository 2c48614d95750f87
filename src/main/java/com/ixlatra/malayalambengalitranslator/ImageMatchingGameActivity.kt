/*
 * Runs a picture matching game for one lesson. Words that have images are loaded from the
 * database, shuffled, and placed three at a time into fixed term and image slots. onCreate sets up
 * the ads, the two sound players and the click listeners. It then starts the first round, or asks
 * for more words when the lesson has fewer than three. The two click listener classes share
 * selectedTerm and selectedImage: once both are set, they compare the chosen words, hide a matched
 * pair or clear a wrong choice, and count down remainingPairs. When a round is empty, a delayed
 * task loads the next round through showNextWord, or shows the restart button once loadWordRound
 * has flagged the last word.
 */
package com.ixlatra.malayalambengalitranslator

import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.text.TextUtils
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.callbacks.BannerEventListener
import app.callbacks.ImageMatchingTransitionListener
import app.db.TranslatorDatabase
import com.google.android.gms.ads.AdView
import com.ixlatra.malayalambengalitranslator.model.Word
import com.startapp.sdk.ads.banner.Banner
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import com.bumptech.glide.Glide
import nl.dionsegijn.konfetti.KonfettiView
import translator.util.AdManager
import translator.util.SpeechManager
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Collections

/**
 * The players and ad views are created in onCreate and released in onDestroy. The players are also
 * stopped and prepared again in onStop, so they stay usable across the activity becoming visible
 * again.
 */
class ImageMatchingGameActivity : TTMABaseActivity() {

    @JvmField var adView: AdView? = null
    @JvmField var startAppBanner: Banner? = null
    @JvmField var gameLayout: ConstraintLayout? = null
    lateinit var term1View: TextView
    lateinit var term2View: TextView
    lateinit var term3View: TextView
    lateinit var image1View: ImageView
    lateinit var image2View: ImageView
    lateinit var image3View: ImageView
    lateinit var card1View: CardView
    lateinit var card2View: CardView
    lateinit var card3View: CardView
    lateinit var confettiView: KonfettiView
    lateinit var soundToggleView: ImageView
    lateinit var restartButton: Button
    /**
     * Prepared in onCreate from a raw resource. It is set to null if preparing fails, and every
     * playback site checks for null, so a failed load only silences that sound.
     */
    var correctPlayer: MediaPlayer? = null
    var wrongPlayer: MediaPlayer? = null
    lateinit var needMoreWordView: TextView
    lateinit var editButton: Button
    lateinit var wordRepository: TranslatorDatabase
    var lessonId: Int = 0
    lateinit var contentScroll: ScrollView
    /**
     * Every word of the lesson that has an image, in shuffled order. Rounds read from it at
     * wordIndex and wrap around at the end.
     */
    lateinit var words: ArrayList<Word>
    /**
     * Index in words of the last word placed in the current round. showNextWord moves it one step
     * further before the next round is built.
     */
    var wordIndex: Int = 0
    /**
     * termWords and imageWords hold the same three words but are shuffled separately, so a term
     * and its image usually sit in different slots. A match is found by comparing inputText, not
     * slot numbers.
     */
    var termWords = ArrayList<Word>()
    var imageWords = ArrayList<Word>()
    /**
     * Slot index 0 to 2 of the highlighted term, or -1 when nothing is selected; selectedImage
     * works the same way. A comparison happens only when both are set.
     */
    var selectedTerm = -1
    var selectedImage = -1
    /**
     * Pairs still on screen in the current round. It starts at MATCHING_ROUND_WORDS, and the round
     * ends when it reaches zero.
     */
    var remainingPairs: Int = 0
    var soundEnabled: Boolean = true
    /**
     * Set by loadWordRound once the last word of the list has been placed. Only the restart button
     * clears it.
     */
    var gameFinished: Boolean = false
    lateinit var adHelper: AdManager

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_matching_game)

        adHelper = AdManager(this)

        adView = findViewById(R.id.adView)
        gameLayout = findViewById(R.id.cl_imagematching_game)
        startAppBanner = findViewById(R.id.startappAdView)

        // Exactly one banner stays in the layout. The unused one is hidden and removed from
        // gameLayout, and only the kept one gets a listener, or for the AdView, an ad request.
        if (adHelper.isStartApp()) {
            adView?.apply {
                visibility = View.GONE
                gameLayout?.removeView(adView)
            }

            startAppBanner?.setBannerListener(BannerEventListener(this))
        } else {
            adView?.apply {
                val adRequest = adHelper.adRequest
                loadAd(adRequest)
                adListener = ImageMatchingTransitionListener(this@ImageMatchingGameActivity)
                visibility = View.VISIBLE
            }

            startAppBanner?.apply {
                visibility = View.GONE
                gameLayout?.removeView(startAppBanner)
            }
        }

        // The correct and wrong players are built the same way: a data source from a raw resource,
        // then a synchronous prepare so that start() can be called straight from a click.
        if (correctPlayer == null) {
            correctPlayer = MediaPlayer()
            correctPlayer?.apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)

                try {
                    resources.openRawResourceFd(R.raw.correct).use { afd ->
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                    setVolume(9.1f, 9.1f)
                    prepare()
                } catch (e: IOException) {
                    // On failure the field is cleared, and the null checks in celebrate and the
                    // click listeners then skip this sound.
                    correctPlayer = null
                }
            }
        }

        if (wrongPlayer == null) {
            wrongPlayer = MediaPlayer()
            wrongPlayer?.apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)

                try {
                    resources.openRawResourceFd(R.raw.wrong).use { afd ->
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    }
                    setVolume(9.1f, 9.1f)
                    prepare()
                } catch (e: IOException) {
                    wrongPlayer = null
                }
            }
        }

        wordRepository = TranslatorDatabase(applicationContext)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbar)

        val contentLayout = findViewById<LinearLayout>(R.id.rl_game_content)
        contentScroll = findViewById(R.id.sv_learning_content)
        term1View = findViewById(R.id.tv_term_1)
        term2View = findViewById(R.id.tv_term_2)
        term3View = findViewById(R.id.tv_term_3)
        image1View = findViewById(R.id.iv_image_1)
        image2View = findViewById(R.id.iv_image_2)
        image3View = findViewById(R.id.iv_image_3)
        card1View = findViewById(R.id.cv_image_1)
        card2View = findViewById(R.id.cv_image_2)
        card3View = findViewById(R.id.cv_image_3)
        confettiView = findViewById(R.id.correct_konfetti)
        soundToggleView = findViewById(R.id.iv_toggle_sound)
        restartButton = findViewById(R.id.btn_restart)
        val closeButton = findViewById<ImageView>(R.id.iv_close)

        // Each listener carries the slot index it stands for, which matches the order of termWords
        // and imageWords.
        term1View.setOnClickListener(TermClickListener(0))

        term2View.setOnClickListener(TermClickListener(1))

        term3View.setOnClickListener(TermClickListener(2))

        image1View.setOnClickListener(ImageTileClickListener(0))

        image2View.setOnClickListener(ImageTileClickListener(1))

        image3View.setOnClickListener(ImageTileClickListener(2))

        needMoreWordView = findViewById(R.id.tv_need_more_word)
        editButton = findViewById(R.id.btn_goto_edit)

        // Opens the lesson editor for this lessonId. lessonId is read when the button is clicked,
        // so setting it further down in onCreate is still in time.
        editButton.setOnClickListener {
            val editActivity = UpdateLessonActivity::class.java
            val intent = Intent(this@ImageMatchingGameActivity, editActivity)
            intent.putExtra("LESSON_ID", lessonId)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        // soundEnabled only decides whether a player is started. A sound that is already playing
        // is not stopped by turning sound off.
        soundToggleView.setOnClickListener {
            soundEnabled = !soundEnabled

            if (soundEnabled) {
                soundToggleView.setImageResource(R.drawable.ic_baseline_volume_up_72)
            } else {
                soundToggleView.setImageResource(R.drawable.ic_baseline_volume_off_72)
            }
        }

        // Starts a new game: clears gameFinished, reshuffles the whole list, begins again at index
        // 0 and shows all six slots that hideWordRound had hidden.
        restartButton.setOnClickListener {
            gameFinished = false
            Collections.shuffle(words)
            wordIndex = 0
            restartButton.visibility = View.GONE
            term1View.visibility = View.VISIBLE
            term2View.visibility = View.VISIBLE
            term3View.visibility = View.VISIBLE
            card1View.visibility = View.VISIBLE
            card2View.visibility = View.VISIBLE
            card3View.visibility = View.VISIBLE
            loadWordRound()
        }

        // Falls back to lesson 1 when the caller passed no LESSON_ID extra.
        lessonId = intent.getIntExtra("LESSON_ID", 1)

        closeButton.setOnClickListener {
            onBackPressed()
        }

        words = wordRepository.listWordsWithImages(lessonId)
        // A round needs three words. With fewer, no round is built, the required count is written
        // into the message, and the edit button lets the user add words.
        if (words.size >= MATCHING_ROUND_WORDS) {
            Collections.shuffle(words)
            wordIndex = 0
            loadWordRound()
        } else {
            needMoreWordView.visibility = View.VISIBLE
            needMoreWordView.text = String.format(
                getString(R.string.need_more_word),
                MATCHING_ROUND_WORDS
            )
            editButton.visibility = View.VISIBLE

            hideWordRound()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_imagematching_game, menu)
        return true
    }

    /**
     * Fills the three term texts and three images from the next words in the list. Example with 5
     * words and wordIndex 0: it takes indexes 0, 1 and 2 and leaves wordIndex at 2. showNextWord
     * then moves it to 3, and the next call takes 3, 4 and then wraps to 0, setting gameFinished
     * when it reaches index 4.
     */
    fun loadWordRound() {
        val totalWords = words.size

        if (totalWords >= MATCHING_ROUND_WORDS) {
            remainingPairs = MATCHING_ROUND_WORDS

            termWords.clear()
            imageWords.clear()

            for (i in 0 until MATCHING_ROUND_WORDS) {
                // Reaching the last index marks the game as finished. With exactly three words,
                // this already happens in the first round.
                if (wordIndex == totalWords - 1) {
                    gameFinished = true
                }

                termWords.add(words[wordIndex])
                imageWords.add(words[wordIndex])

                // wordIndex is not advanced after the last pick, so it ends on the last word used,
                // and showNextWord takes the final step.
                if (i < MATCHING_ROUND_WORDS - 1) {
                    wordIndex = (wordIndex + 1) % totalWords
                }
            }

            // Shuffling the two lists independently breaks the link between a term's slot and its
            // image's slot.
            Collections.shuffle(termWords)
            Collections.shuffle(imageWords)

            // Indexes 0 to 2 are tied to the three views, so MATCHING_ROUND_WORDS cannot grow
            // without adding views and click listeners.
            term1View.text = termWords[0].inputText
            term2View.text = termWords[1].inputText
            term3View.text = termWords[2].inputText

            // The image is loaded only when imageUri is non-empty and names an existing file under
            // filesDir. Otherwise the ImageView keeps whatever it showed before.
            if (!TextUtils.isEmpty(imageWords[0].imageUri)) {
                val imgFile = File(filesDir.toString() + "/" + imageWords[0].imageUri)

                if (imgFile.exists()) {
                    Glide
                        .with(this)
                        .load(Uri.fromFile(imgFile))
                        .into(image1View)
                }
            }

            if (!TextUtils.isEmpty(imageWords[1].imageUri)) {
                val imgFile = File(filesDir.toString() + "/" + imageWords[1].imageUri)

                if (imgFile.exists()) {
                    Glide
                        .with(this)
                        .load(Uri.fromFile(imgFile))
                        .into(image2View)
                }
            }

            if (!TextUtils.isEmpty(imageWords[2].imageUri)) {
                val imgFile = File(filesDir.toString() + "/" + imageWords[2].imageUri)

                if (imgFile.exists()) {
                    Glide
                        .with(this)
                        .load(Uri.fromFile(imgFile))
                        .into(image3View)
                }
            }
        } else {
            // Reached only when words has fewer than three entries; the whole scrolling game area
            // is then hidden.
            contentScroll.visibility = View.GONE
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden slots keep their space in the layout.
     */
    fun hideWordRound() {
        term1View.visibility = View.INVISIBLE
        term2View.visibility = View.INVISIBLE
        term3View.visibility = View.INVISIBLE
        card1View.visibility = View.INVISIBLE
        card2View.visibility = View.INVISIBLE
        card3View.visibility = View.INVISIBLE
    }

    /**
     * Ad listeners are cleared and the ad views removed before the AdView is destroyed. Then
     * AdManager and both players are released, so nothing may use them after this point.
     */
    public override fun onDestroy() {
        adView?.apply {
            adListener = null
            gameLayout?.removeView(adView)
            destroy()
        }

        startAppBanner?.apply {
            setBannerListener(null)
            gameLayout?.removeView(startAppBanner)
        }

        adHelper.release()
        correctPlayer?.release()
        wrongPlayer?.release()

        super.onDestroy()
    }

    /**
     * Stops any speech on SpeechManager's shared engines, and pauses a match or miss sound that is
     * still playing, when the activity is paused.
     */
    public override fun onPause() {
        synchronized(SpeechManager::class.java) {}

        if (SpeechManager.firstTts?.isSpeaking == true) {
            SpeechManager.firstTts!!.stop()
        }

        if (SpeechManager.secondTts?.isSpeaking == true) {
            SpeechManager.secondTts!!.stop()
        }

        if (correctPlayer?.isPlaying == true) correctPlayer?.pause()
        if (wrongPlayer?.isPlaying == true) wrongPlayer?.pause()

        super.onPause()
    }

    /**
     * Besides stopping speech, removes the utterance progress listeners from the shared engines.
     */
    public override fun onStop() {
        synchronized(SpeechManager::class.java) {}

        if (SpeechManager.firstTts != null) {
            if (SpeechManager.firstTts!!.isSpeaking) {
                SpeechManager.firstTts!!.stop()
            }

            SpeechManager.firstTts!!.setOnUtteranceProgressListener(null)
        }

        if (SpeechManager.secondTts != null) {
            if (SpeechManager.secondTts!!.isSpeaking) {
                SpeechManager.secondTts!!.stop()
            }

            SpeechManager.secondTts!!.setOnUtteranceProgressListener(null)
        }

        // stop() is called on the players here; they are prepared again to play on return.
        correctPlayer?.stop()
        wrongPlayer?.stop()
        // If preparing fails, the field is cleared, which silences that sound for the rest of the
        // activity's life.
        try {
            correctPlayer?.prepare()
        } catch (e: IOException) {
            correctPlayer = null
        }
        try {
            wrongPlayer?.prepare()
        } catch (e: IOException) {
            wrongPlayer = null
        }

        super.onStop()
    }

    /**
     * Handles a tap on one of the three term slots. Together with ImageTileClickListener it forms
     * a two-step selection in which the second tap, in either order, triggers the comparison.
     */
    inner class TermClickListener(var position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            // Tapping a different term while one is selected only moves the highlight. Nothing is
            // compared until an image is also chosen.
            selectedTerm = position
            term1View.setBackgroundResource(R.drawable.image_matching_term_corner)
            term2View.setBackgroundResource(R.drawable.image_matching_term_corner)
            term3View.setBackgroundResource(R.drawable.image_matching_term_corner)

            when (position) {
                0 -> term1View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
                1 -> term2View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
                2 -> term3View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
            }

            if (selectedImage != -1) {
                val term = termWords[selectedTerm]
                val image = imageWords[selectedImage]

                // Both lists hold the same word objects, so equal inputText means the term and
                // image come from the same word, unless two words in the round share the same
                // inputText.
                if (term.inputText.contentEquals(image.inputText)) {
                    when (selectedTerm) {
                        0 -> {
                            term1View.visibility = View.INVISIBLE
                            term1View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }

                        1 -> {
                            term2View.visibility = View.INVISIBLE
                            term2View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }

                        2 -> {
                            term3View.visibility = View.INVISIBLE
                            term3View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }
                    }

                    when (selectedImage) {
                        0 -> card1View.visibility = View.INVISIBLE
                        1 -> card2View.visibility = View.INVISIBLE
                        2 -> card3View.visibility = View.INVISIBLE
                    }

                    // The selection is cleared before the count drops, so a tap during the delay
                    // starts a new selection.
                    selectedTerm = -1
                    selectedImage = -1
                    celebrate(this@ImageMatchingGameActivity)
                    remainingPairs--

                    if (remainingPairs == 0) {
                        // The 1200 ms delay lets the celebration show before the slots are
                        // refilled or the restart button appears.
                        Handler().postDelayed({
                            if (gameFinished) {
                                hideWordRound()
                                restartButton.visibility = View.VISIBLE
                            } else {
                                showNextWord(this@ImageMatchingGameActivity)
                            }
                        }, MATCHING_ROUND_NEXT_DELAY_MILLIS)
                    }
                } else {
                    // A wrong pair removes both highlights and clears the selection, so the user
                    // starts over. The wrong sound plays only if it loaded and sound is on.
                    when (selectedTerm) {
                        0 -> term1View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        1 -> term2View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        2 -> term3View.setBackgroundResource(R.drawable.image_matching_term_corner)
                    }

                    when (selectedImage) {
                        0 -> image1View.background = null
                        1 -> image2View.background = null
                        2 -> image3View.background = null
                    }

                    selectedTerm = -1
                    selectedImage = -1

                    if (wrongPlayer != null && soundEnabled) {
                        wrongPlayer!!.start()
                    }
                }
            }
        }
    }

    /**
     * Mirrors TermClickListener for the image slots. Here the highlight is set as the ImageView
     * background and cleared by setting the background to null.
     */
    inner class ImageTileClickListener(var position: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            selectedImage = position
            image1View.background = null
            image2View.background = null
            image3View.background = null

            when (position) {
                0 -> image1View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
                1 -> image2View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
                2 -> image3View.setBackgroundResource(R.drawable.image_matching_term_corner_selected)
            }

            // Compares only when a term is already selected. Otherwise this tap just records the
            // image and waits for a term.
            if (selectedTerm != -1) {
                val term = termWords[selectedTerm]
                val image = imageWords[selectedImage]

                if (term.inputText.contentEquals(image.inputText)) {
                    when (selectedTerm) {
                        0 -> {
                            term1View.visibility = View.INVISIBLE
                            term1View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }

                        1 -> {
                            term2View.visibility = View.INVISIBLE
                            term2View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }

                        2 -> {
                            term3View.visibility = View.INVISIBLE
                            term3View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        }
                    }

                    when (selectedImage) {
                        0 -> card1View.visibility = View.INVISIBLE
                        1 -> card2View.visibility = View.INVISIBLE
                        2 -> card3View.visibility = View.INVISIBLE
                    }

                    // Here celebrate runs before the selection is cleared. The order has no
                    // effect, because celebrate reads neither selection field.
                    celebrate(this@ImageMatchingGameActivity)
                    selectedTerm = -1
                    selectedImage = -1
                    remainingPairs--

                    if (remainingPairs == 0) {
                        // Same delayed hand-off as in TermClickListener: the restart button after
                        // the last round, otherwise the next round.
                        Handler().postDelayed({
                            if (gameFinished) {
                                hideWordRound()
                                restartButton.visibility = View.VISIBLE
                            } else {
                                showNextWord(this@ImageMatchingGameActivity)
                            }
                        }, MATCHING_ROUND_NEXT_DELAY_MILLIS)
                    }
                } else {
                    when (selectedTerm) {
                        0 -> term1View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        1 -> term2View.setBackgroundResource(R.drawable.image_matching_term_corner)
                        2 -> term3View.setBackgroundResource(R.drawable.image_matching_term_corner)
                    }

                    when (selectedImage) {
                        0 -> image1View.background = null
                        1 -> image2View.background = null
                        2 -> image3View.background = null
                    }

                    selectedTerm = -1
                    selectedImage = -1

                    if (wrongPlayer != null && soundEnabled) {
                        wrongPlayer!!.start()
                    }
                }
            }
        }
    }

    companion object {
        const val defaultValue: Int = 0

        /**
         * Pairs per round, and the minimum number of words a lesson needs before the game can
         * start.
         */
        private const val MATCHING_ROUND_WORDS = 3
        private const val MATCHING_ROUND_NEXT_DELAY_MILLIS = 1200L

        /**
         * Plays the correct sound when it loaded and sound is on, then fires confetti from the
         * middle of confettiView. Particles are emitted for 1000 ms and each lives 2000 ms.
         */
        @JvmStatic
        fun celebrate(activity: ImageMatchingGameActivity) {
            if (activity.correctPlayer != null && activity.soundEnabled) {
                activity.correctPlayer!!.start()
            }

            activity.confettiView.visibility = View.VISIBLE
            activity.confettiView.build()
                .addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                // The spread covers 0 to 359 degrees, so particles fly in every direction.
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(false)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square, Shape.Circle)
                .addSizes(Size(12, 5f))
                // burst from the center of the confetti view
                .setPosition(activity.confettiView.x + activity.confettiView.width / 2f,
                    activity.confettiView.y + activity.confettiView.height / 2f)
                .streamFor(300, 1000L)
        }

        /**
         * Steps wordIndex past the last word used, shows the six slots that matches had made
         * invisible, and builds the next round.
         */
        @JvmStatic
        fun showNextWord(activity: ImageMatchingGameActivity) {
            // Wraps at the list size. With 5 words and wordIndex 4, this gives (4 + 1) % 5 = 0.
            activity.wordIndex = (activity.wordIndex + 1) % activity.words.size
            activity.term1View.visibility = View.VISIBLE
            activity.term2View.visibility = View.VISIBLE
            activity.term3View.visibility = View.VISIBLE
            activity.card1View.visibility = View.VISIBLE
            activity.card2View.visibility = View.VISIBLE
            activity.card3View.visibility = View.VISIBLE
            activity.loadWordRound()
        }
    }
}
