"""Stand-in for the langid package: picks the language with the most m2m100_lexicon words in the text."""
import m2m100_lexicon


def classify(text):
    words = m2m100_lexicon.words(text)
    hits = {lang: sum(1 for w in words if m2m100_lexicon.row_of(w, lang)) for lang in m2m100_lexicon.LANGUAGES}
    best = max(m2m100_lexicon.LANGUAGES, key=lambda lang: hits[lang])
    return best, float(hits[best])
