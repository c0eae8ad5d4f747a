"""Stand-in data for the M2M100 model and the langid detector: a small word lexicon of everyday chat words.

Each row holds one word in English, Spanish, French and German; a word of one language translates to the word
in the same row of another. Words not listed are kept as they are.
"""
import re

LANGUAGES = ("en", "es", "fr", "de")

ROWS = [
    ("hello", "hola", "bonjour", "hallo"),
    ("hi", "hola", "salut", "hallo"),
    ("friend", "amigo", "ami", "Freund"),
    ("friends", "amigos", "amis", "Freunde"),
    ("yes", "sí", "oui", "ja"),
    ("no", "no", "non", "nein"),
    ("thanks", "gracias", "merci", "danke"),
    ("you", "tú", "toi", "du"),
    ("we", "nosotros", "nous", "wir"),
    ("come", "ven", "viens", "komm"),
    ("go", "ve", "va", "geh"),
    ("here", "aquí", "ici", "hier"),
    ("there", "allí", "là", "dort"),
    ("good", "bueno", "bon", "gut"),
    ("morning", "mañana", "matin", "Morgen"),
    ("night", "noche", "nuit", "Nacht"),
    ("one", "uno", "un", "eins"),
    ("two", "dos", "deux", "zwei"),
    ("three", "tres", "trois", "drei"),
    ("four", "cuatro", "quatre", "vier"),
    ("five", "cinco", "cinq", "fünf"),
    ("where", "dónde", "où", "wo"),
    ("how", "cómo", "comment", "wie"),
    ("what", "qué", "quoi", "was"),
    ("and", "y", "et", "und"),
    ("with", "con", "avec", "mit"),
    ("my", "mi", "mon", "mein"),
    ("house", "casa", "maison", "Haus"),
    ("world", "mundo", "monde", "Welt"),
    ("bye", "adiós", "adieu", "tschüss"),
    ("welcome", "bienvenido", "bienvenue", "willkommen"),
    ("sorry", "perdón", "pardon", "Entschuldigung"),
    ("help", "ayuda", "aide", "Hilfe"),
    ("cat", "gato", "chat", "Katze"),
    ("dog", "perro", "chien", "Hund"),
]

TOKEN = re.compile(r"\w+|[^\w\s]+")


def words(text):
    return TOKEN.findall(text)


def row_of(word, lang):
    """The lexicon row of a word in a language, or None."""
    if lang not in LANGUAGES:
        return None
    column = LANGUAGES.index(lang)
    for row in ROWS:
        if row[column].lower() == word.lower():
            return row
    return None


def translate_word(word, source, target):
    row = row_of(word, source)
    if row is None or target not in LANGUAGES:
        return word
    out = row[LANGUAGES.index(target)]
    return out[0].upper() + out[1:] if word[0].isupper() else out


def join(tokens):
    return re.sub(r" (?=[^\w\s])", "", " ".join(tokens))
