/*
 * Combines the per-format factories for CSV, HCL, JSON, NGINX, TOML, XML and YAML with generic
 * parse, clone, serialize and deserialize operations. Type lists each format together with its key
 * and a method reference that makes that format's root, and it can detect a format from a string
 * value that begins with @key and a space. Marshaller binds one factory to one serialized object:
 * serialize writes into that object, and deserialize reads back from it. The default to method
 * dispatches on Type to the matching conversion and falls back to JSON.
 */
package nut.java.portable.lib.common.serialize.outer.core;

import java.io.Serializable;

import nut.java.portable.lib.common.core.Order;
import nut.java.portable.lib.common.core.Transient;
import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._ICloneable;
import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.function.SupplierBuilder;
import nut.java.portable.lib.common.handler._HandlerObject;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._ISupplier;
import nut.java.portable.lib.common.lite.lite.function.core._IUnaryOperator;
import nut.java.portable.lib.common.lite.serialize._L_ISObjectFactory;
import nut.java.portable.lib.common.reflect.Clazz;
import nut.java.portable.lib.common.reflect.CombinedType;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.csv._ICSVFactory;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.serialize.csv._ICSVRoot;
import nut.java.portable.lib.common.serialize.hcl._IHCLFactory;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.serialize.json._IJSONFactory;
import nut.java.portable.lib.common.serialize.json._IJSONObject;
import nut.java.portable.lib.common.serialize.json._IJSONRoot;
import nut.java.portable.lib.common.serialize.nginx._INGINXFactory;
import nut.java.portable.lib.common.serialize.nginx._INGINXObject;
import nut.java.portable.lib.common.serialize.nginx._INGINXRoot;
import nut.java.portable.lib.common.serialize.toml._ITOMLFactory;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;
import nut.java.portable.lib.common.serialize.xml._IXMLFactory;
import nut.java.portable.lib.common.serialize.xml._IXMLObject;
import nut.java.portable.lib.common.serialize.xml._IXMLRoot;
import nut.java.portable.lib.common.serialize.yaml._IYAMLFactory;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.util.stream.JoinStream;
import nut.java.portable.reflect.common.API;

@SuppressWarnings("rawtypes")
@API
public interface _ISObjectFactory extends _L_ISObjectFactory, _ICSVFactory, _IHCLFactory, _IJSONFactory, _INGINXFactory,
        _ITOMLFactory, _IXMLFactory, _IYAMLFactory {

    /**
     * Holds one factory and one target object; map returns a new Marshaller around the operator's
     * result instead of changing this one.
     */
    static class Marshaller< TSObject extends _ISObject >
            extends _Object {

        private final _ISObjectFactory factory;
        private final TSObject object;

        public Marshaller( _ISObjectFactory factory, TSObject object ) {
            this.factory = factory;
            this.object = object;
        }

        /**
         * Passes the held object to the factory through SupplierBuilder.identity instead of a root
         * supplier, unlike the one-argument serialize default, which supplies newSObjectRoot.
         */
        public TSObject serialize( Serializable serializable ) {
            return this.factory.serialize( serializable, SupplierBuilder.identity( this.object ) );
        }

        /**
         * Reads the held object back into an instance of the given class; the CombinedType
         * overload below does the same for a type given as a CombinedType.
         */
        public < TSerializable extends Serializable > TSerializable deserialize(
                Clazz< TSerializable > objectClass ) {
            return this.factory.deserialize( this.object, objectClass );
        }

        public < TSerializable extends Serializable > TSerializable deserialize(
                CombinedType combinedType ) {
            return this.factory.deserialize( this.object, combinedType );
        }

        /**
         * The returned Marshaller shares this factory; this Marshaller keeps its own object.
         */
        public Marshaller< TSObject > map( _IUnaryOperator< TSObject > function ) {
            return new Marshaller<>( this.factory, function.exec( this.object ) );
        }

    }

    class Type extends _Enum {

        public static final Type CSV = new Type( "csv", _ISObjectFactory::newCsvRoot );
        public static final Type HCL = new Type( "hcl", _ISObjectFactory::newHclRoot );
        public static final Type JSON = new Type( "json", _ISObjectFactory::newJsonRoot );
        public static final Type NGINX = new Type( "nginx", _ISObjectFactory::newNginxRoot );
        public static final Type TOML = new Type( "toml", _ISObjectFactory::newTomlRoot );
        public static final Type XML = new Type( "xml", _ISObjectFactory::newXmlRoot );
        public static final Type YAML = new Type( "yaml", _ISObjectFactory::newYamlRoot );

        @Order(1)
        private final String key;
        @Transient
        @Order(2)
        private final String annotatedKey;
        @Transient
        @Order(3)
        private final _IFunction< _ISObjectFactory, _ISObject > function;

        protected Type( String key, _IFunction< _ISObjectFactory, _ISObject > function ) {
            this.key = key;
            this.annotatedKey = "@" + key + " ";
            this.function = function;
        }

        public static Type from( _ISObject object, boolean isLiteral ) {
            if ( !isLiteral && _HandlerObject.requireNonNull( object ).isString() ) {
                //noinspection unchecked
                return Clazz.< Type > of( Type.class ).values()
                        .box( JoinStream.< Type >inner( Type::annotatedKey ) )
                        .filterRight( key -> _HandlerString.startsWith( object.getString(), key ) ).findAny()
                        .orElseNull();
            }
            return null;
        }

        public static Type from( _ISObject object ) {
            return Type.from( object, false );
        }

        public String unwarp( String s ) {
            return _HandlerString.substring( s, _HandlerString.length( this.annotatedKey ) );
        }

        public String key() {
            return this.key;
        }

        public String annotatedKey() {
            return this.annotatedKey;
        }

        public _IFunction< _ISObjectFactory, _ISObject > function() {
            return this.function;
        }

    }

    /**
     * The Type overload chooses the format at run time; each of the other marshaller factories is
     * fixed to one format.
     */
    Marshaller< _ISObject > newSObjectMarshaller();

    Marshaller< _ISObject > newSObjectMarshaller( Type type );

    Marshaller< _ICSVObject > newCsvMarshaller();

    Marshaller< _IHCLObject > newHclMarshaller();

    Marshaller< _IJSONObject > newJsonMarshaller();

    Marshaller< _INGINXObject > newNginxMarshaller();

    Marshaller< _ITOMLObject > newTomlMarshaller();

    Marshaller< _IXMLObject > newXmlMarshaller();

    Marshaller< _IYAMLObject > newYamlMarshaller();

    _ICSVObject toCsv( _ISObject object );

    _IHCLObject toHcl( _ISObject object );

    _IJSONObject toJson( _ISObject object );

    _INGINXObject toNginx( _ISObject object );

    _ITOMLObject toToml( _ISObject object );

    _IXMLObject toXml( _ISObject object );

    _IYAMLObject toYaml( _ISObject object );

    /**
     * Compares by reference against the constants; JSON covers Type.JSON, null and any other Type
     * instance, such as a constant of a subclass.
     */
    default _ISObject to( Type type, _ISObject sObject ) {
        if (type == Type.YAML) {
            return toYaml( sObject );
        } else if (type == Type.XML) {
            return toXml( sObject );
        } else if (type == Type.TOML) {
            return toToml( sObject );
        } else if (type == Type.NGINX) {
            return toNginx( sObject );
        } else if (type == Type.HCL) {
            return toHcl( sObject );
        } else if (type == Type.CSV) {
            return toCsv( sObject );
        } else {
            return toJson( sObject );
        }
    }

    _ISObject parse( String text, _IReadOption... options );

    _ISObject parse( String text, int typeValue, _IReadOption... options );

    < T extends _ICloneable > T cloneDeep( _ICloneable object, Clazz< T > objectClass );

    < T extends _ICloneable > T cloneShallow( _ICloneable object, Clazz< T > objectClass );

    < T extends _ISObject > T serialize( Serializable object, _ISupplier< T > supplier );

    < T extends Serializable > T deserialize( _ISObject sObject, Clazz< T > objectClass );

    < T extends Serializable > T deserialize( _ISObject sObject, CombinedType combinedType );

    /**
     * Targets a root from newSObjectRoot, whereas Marshaller.serialize reuses the object it holds.
     */
    default _ISObject serialize( Serializable object ) {
        return serialize( object, this::newSObjectRoot );
    }

    /**
     * Redeclared from the combined factory interfaces; Type's method references such as
     * _ISObjectFactory::newHclRoot bind to these declarations.
     */
    @Override
    _ISObject newSObjectRoot();

    @Override
    _ICSVRoot newCsvRoot();

    @Override
    _IHCLRoot newHclRoot();

    @Override
    _IJSONRoot newJsonRoot();

    @Override
    _INGINXRoot newNginxRoot();

    @Override
    _ITOMLRoot newTomlRoot();

    @Override
    _IXMLRoot newXmlRoot();

    @Override
    _IYAMLRoot newYamlRoot();

}
